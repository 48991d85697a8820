/*
 * Robolectric tests of the More screen and of the back-key exit prompt it shares with
 * HomeActivity. The push switch is checked both against the stored preference and against the
 * calls recorded by ShadowPush. The cache row is checked against a 2 MiB file written into the
 * cache directory, and the version row against ShopServer before and after setVersion raises the
 * server version. The preference, the cache files and the server all outlive a single screen,
 * which is why a second start of MoreActivity sees what the first one changed.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.xgmtmj.activity.HomeActivity;
import com.renrorio.xgmtmj.activity.MoreActivity;
import com.renrorio.xgmtmj.switchbutton.SwitchButton;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

public class MoreTest extends ShopTestBase {

    /**
     * Replaces the two static push calls with recorders; the list is static and outlives a test,
     * so the push test clears it before use.
     */
    @Implements(JPushInterface.class)
    public static class ShadowPush {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void resumePush(Context c) {
            calls.add("resume");
        }

        @Implementation
        protected static void stopPush(Context c) {
            calls.add("stop");
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the push library's package, so ShadowPush
     * can take effect for it.
     */
    @Test
    @Config(shadows = ShadowPush.class, instrumentedPackages = "cn.jpush")
    public void pushSwitchKeepsItsStateAndTellsPush() {
        ShadowPush.calls.clear();
        // The switch starts checked and the click turns push off; the second MoreActivity starting
        // unchecked shows that the off state was stored, not only drawn.
        SwitchButton push = start(MoreActivity.class).findViewById(R.id.set_push);
        assertTrue(push.isChecked());
        push.performClick();
        SwitchButton again = start(MoreActivity.class).findViewById(R.id.set_push);
        assertFalse(again.isChecked());
        again.performClick();
        assertTrue(SharePerfenceUtil.getPushState(context));
        // There is one click in each direction, so exactly one stop followed by one resume is
        // expected.
        assertEquals(Arrays.asList("stop", "resume"), ShadowPush.calls);
    }

    @Test
    public void cacheShowsMegabytesAndClearEmptiesIt() throws Exception {
        File file = new File(context.getCacheDir(), "img/big.bin");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // 2 * 1024 * 1024 = 2097152 bytes, shown as 2.0MB, so the size is counted in units of 1024
        // * 1024 with one decimal and includes files inside the img subdirectory.
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        MoreActivity more = start(MoreActivity.class);
        TextView size = more.findViewById(R.id.showdata);
        assertEquals("2.0MB", size.getText().toString());
        more.findViewById(R.id.layout_more_showdata).performClick();
        assertEquals("已为您清除缓存2.0MB", toast());
        assertEquals("0.0MB", size.getText().toString());
        assertFalse(file.exists());
        // With nothing left to clear, the same row shows a different toast instead of a cleared
        // size.
        more.findViewById(R.id.layout_more_showdata).performClick();
        assertEquals("暂无需要清除的缓存", toast());
    }

    @Test
    public void versionRowSaysNoUpdateOrOffersTheHigherVersion() {
        start(MoreActivity.class).findViewById(R.id.layout_more_banben).performClick();
        assertEquals("当前已是最新版本", toast());
        // Raising the server version turns the toast into a dialog whose title carries the new
        // version.
        ShopServer.setVersion("1.2");
        start(MoreActivity.class).findViewById(R.id.layout_more_banben).performClick();
        assertEquals("发现新版本1.2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backOnHomeAndMoreAsksThenClosesTheApp() {
        for (Class<? extends Activity> type : Arrays.asList(HomeActivity.class, MoreActivity.class)) {
            Activity screen = start(type);
            // The negative button comes first so the screen is still running for the second back
            // press; only the positive button should finish it.
            for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("确定要退出程序吗？", shadowOf(ask).getMessage().toString());
                ask.getButton(button).performClick();
                // Idling the main looper runs work posted by the button click before isFinishing
                // is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(button == DialogInterface.BUTTON_POSITIVE, screen.isFinishing());
            }
        }
    }
}
