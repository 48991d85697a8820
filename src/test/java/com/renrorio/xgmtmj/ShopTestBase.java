package com.renrorio.xgmtmj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renrorio.xgmtmj.beans.LoginInfo;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * What every test shares: a freshly seeded shop server at the address of string `ip`, the app's
 * static state as a new start leaves it, and waiting for the pool threads and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected ShopServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ShopServer.start(new URL(context.getString(R.string.ip)).getPort());
        Constant.id = "";
        Constant.name = "";
        Constant.tableindex = 0;
        Constant.categoryindex = 0;
        Constant.fromhome = false;
        Constant.dbgoodslocked = false;
        Constant.dbadlocked = false;
        Constant.address = "";
        Constant.address_id = -1;
        Constant.cacheOrderlist = new ArrayList<com.renrorio.xgmtmj.beans.Order>();
        Constant.cacheDeletelist = new ArrayList<com.renrorio.xgmtmj.beans.Order>();
        setStatic(ShopcarSqliteHelper.class, "operate", null);
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /** Logs in the seeded user (test / 123456) as LoginActivity would. */
    protected LoginInfo login() {
        LoginInfo info = new LoginInfo();
        info.setId("1");
        info.setName("test");
        SharePerfenceUtil.setUserInfo(context, info);
        return info;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity that the given one started last, or null. */
    protected Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the pool has no task left and the main looper has run what they posted. */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getField(ThreadPoolManager.getInstance(), "service");
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object getField(Object target, String name) {
        try {
            Field field = findField(target instanceof Class ? (Class<?>) target : target.getClass(), name);
            return field.get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) {
        try {
            findField(type, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }
}
