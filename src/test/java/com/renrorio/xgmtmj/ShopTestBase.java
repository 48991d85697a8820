/*
 * Sets up and tears down each test and gives them helpers to run screens like a user. Before each
 * test, the server is started on the port of the app's base URL and every static the app keeps
 * between screens is put back to its starting value. start() creates, starts and resumes an
 * activity and then settles. started() and next() follow the intents each screen fires. tap(),
 * texts() and row() read and drive list views. settle() is what every step relies on: it returns
 * only once the app's thread pool is empty and the main looper has run what the tasks posted back.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.xgmtmj.activity.GoodsInfoActivity;
import com.renrorio.xgmtmj.activity.MerchantInfoActivity;
import com.renrorio.xgmtmj.activity.MyShopCarActivity;

import com.renrorio.xgmtmj.beans.LoginInfo;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    /**
     * Started anew for each test and stopped in stopServer, so each test sees freshly seeded data.
     */
    protected ShopServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The port is parsed from the same base URL the app posts to, so the app's requests reach
        // this server; a URL without a port would give -1 here.
        server = ShopServer.start(new URL(context.getString(R.string.ip)).getPort());
        // Statics outlive a single test, so each field the screens share through Constant is
        // reset, or one test's login, address or cached orders would leak into the next.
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
        // Clears the static "operate" of ShopcarSqliteHelper so the cart helper does not carry a
        // value over from the previous test.
        setStatic(ShopcarSqliteHelper.class, "operate", null);
        MyShopCarActivity.flag = false;
        MyShopCarActivity.isSelect = false;
        MyShopCarActivity.isAllSelect = false;
        MyShopCarActivity.selectList.clear();
    }

    @After
    public void stopServer() {
        // Settling before the stop lets pool tasks that are still talking to the server finish
        // first.
        settle();
        server.stop();
    }

    /** Logs in the seeded user (test / 123456) as LoginActivity would. */
    protected LoginInfo login() {
        // Only the id and name are stored; no password is sent or checked.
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
        // setup() runs the activity through create, start, resume and visible; the settle that
        // follows lets its network loads and their UI updates complete.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity that the given one started last, or null. */
    protected Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // launch gives null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = started(from);
        assertNotNull("nothing started", intent);
        try {
            // The class is resolved from the intent's component, so T is unchecked: a caller
            // expecting the wrong type fails with ClassCastException at the assignment.
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected GoodsInfoActivity goods(String id) {
        // The "type" extra "1" is passed along with every goods id.
        return start(GoodsInfoActivity.class, new Intent(context, GoodsInfoActivity.class).putExtra("goods_id", id).putExtra("type", "1"));
    }

    protected MerchantInfoActivity shop(String id) {
        return start(MerchantInfoActivity.class, new Intent(context, MerchantInfoActivity.class).putExtra("merchant_id", id));
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The text of view id in each row of the list (the row itself when it is a TextView). */
    protected static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<String>();
        // getView is called with no view to reuse, so each row is built fresh, including rows that
        // would be off screen. Rows lacking the id are skipped, so the result can be shorter than
        // the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View v = row instanceof TextView ? row : row.findViewById(id);
            if (v != null) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** Row i of a list, after laying the list out tall enough to hold every row. */
    protected static View row(ListView list, int i) {
        // An exact 480 by 8000 size makes the list attach all its rows as children from position
        // 0, so child i is row i.
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        list.measure(w, View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.getChildAt(i);
    }

    /** Taps row i of a list as a user would. */
    protected void tap(AdapterView<?> list, int i) {
        // The click reports i both as position and as id, not the adapter's own item id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    /** Posts to the shop server as the app does (url key of config.xml, then name/value pairs). */
    protected String post(int url, String... kv) {
        Map<String, String> params = new HashMap<String, String>();
        // Arguments are read in key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // The full URL is the base string `ip` followed by the path string, just concatenated.
        return new HttpUtil().doPost(context.getString(R.string.ip) + context.getString(url), params);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the pool has no task left and the main looper has run what they posted. */
    protected void settle() {
        // Reads the private executor of the ThreadPoolManager singleton to see whether background
        // work is pending.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getField(ThreadPoolManager.getInstance(), "service");
        int quiet = 0;
        // Stops after three quiet checks in a row, or after 500 rounds of 20 ms. A single idle
        // check is not enough: for example, a check can read idle (quiet 1) just before a message
        // run on the looper submits a new task, which resets quiet to 0.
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
        // One more idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object getField(Object target, String name) {
        try {
            // A Class target means a static field, which is read with a null receiver.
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
        // Walks up the superclass chain, so fields declared by a base class of the target are
        // found too. Only a miss in every class throws IllegalArgumentException.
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
