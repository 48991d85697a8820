/*
 * Covers logging in and out and the entries on the My screen. The local login fills the name and
 * password fields, submits, and returns the latest toast, so each check is one call paired with
 * its expected message. ENTRIES lists the six My screen entries in the same order as the screens
 * and types arrays of the logged-in test, which depends on that alignment. dialog and press work
 * on the latest alert dialog and let its result settle.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renrorio.xgmtmj.activity.CollectListActivity;
import com.renrorio.xgmtmj.activity.ForgetActivity;
import com.renrorio.xgmtmj.activity.LoginActivity;
import com.renrorio.xgmtmj.activity.MyActivity;
import com.renrorio.xgmtmj.activity.MyAddressActivity;
import com.renrorio.xgmtmj.activity.MyOrderActivity;
import com.renrorio.xgmtmj.activity.MyShopCarActivity;
import com.renrorio.xgmtmj.activity.RegisterActivity;
import com.renrorio.xgmtmj.activity.RegisterWithVercodeActivity;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginAndMyTest extends ShopTestBase {

    private static final int[] ENTRIES = {R.id.layout_goods_collect, R.id.layout_my_shopcar, R.id.layout_my_address,
            R.id.layout_nopay_order, R.id.layout_nouse_order, R.id.layout_use_order};

    private String login(LoginActivity l, String name, String pwd) {
        type(l, R.id.login_user_name, name);
        type(l, R.id.login_user_pwd, pwd);
        l.findViewById(R.id.login_commit).performClick();
        settle();
        return toast();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int which) {
        dialog().getButton(which).performClick();
        settle();
    }

    @Test
    public void loginFromMyShowsTheName() {
        // Built through a controller so that pause and resume can later refresh this same screen
        // after login.
        ActivityController<MyActivity> c = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = c.get();
        assertEquals("您还未登录", text(my, R.id.user_name));
        assertEquals("登录", text(my, R.id.user_state));
        my.findViewById(R.id.user_state).performClick();
        Intent it = started(my);
        assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
        LoginActivity l = start(LoginActivity.class, it);
        // A good login finishes the login screen and stores the user, named "test"; the My screen
        // shows the name only after it resumes.
        assertEquals("登录成功", login(l, "13800000000", "123456"));
        assertTrue(l.isFinishing());
        assertEquals("test", SharePerfenceUtil.getUserInfo(context).getName());
        c.pause().resume();
        assertEquals("test", text(my, R.id.user_name));
        assertEquals("退出登录", text(my, R.id.user_state));
    }

    @Test
    public void logoutAsksThenClearsTheUser() {
        login();
        MyActivity my = start(MyActivity.class);
        assertEquals("test", text(my, R.id.user_name));
        my.findViewById(R.id.user_state).performClick();
        assertEquals("确认要退出登录？", shadowOf(dialog()).getMessage());
        // Negative keeps user id "1". Positive clears it to "", resets both labels and starts no
        // screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", SharePerfenceUtil.getUserInfo(context).getId());
        my.findViewById(R.id.user_state).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", SharePerfenceUtil.getUserInfo(context).getId());
        assertEquals("您还未登录", text(my, R.id.user_name));
        assertEquals("登录", text(my, R.id.user_state));
        assertNull(started(my));
    }

    @Test
    public void everyEntryAsksToLogInWhileNobodyIs() {
        MyActivity my = start(MyActivity.class);
        for (int id : ENTRIES) {
            // Reset before each click so the latest dialog belongs to this entry and not to the
            // previous one.
            ShadowAlertDialog.reset();
            my.findViewById(id).performClick();
            assertEquals("您还未登录，现在去登录吗？", shadowOf(dialog()).getMessage());
            assertNull(started(my));
        }
        // Accepting the last prompt starts the login screen with type "1".
        press(DialogInterface.BUTTON_POSITIVE);
        Intent it = started(my);
        assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("1", it.getStringExtra("type"));
    }

    @Test
    public void entriesOpenTheirScreensWhenLoggedIn() {
        login();
        MyActivity my = start(MyActivity.class);
        Class<?>[] screens = {CollectListActivity.class, MyShopCarActivity.class, MyAddressActivity.class,
                MyOrderActivity.class, MyOrderActivity.class, MyOrderActivity.class};
        // Expected type extras per entry: collects "2", the cart none, the address "1", and the
        // three order entries "1", "2" and "3" on the same order screen.
        String[] types = {"2", null, "1", "1", "2", "3"};
        for (int i = 0; i < ENTRIES.length; i++) {
            my.findViewById(ENTRIES[i]).performClick();
            Intent it = started(my);
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
            assertEquals(types[i], it.getStringExtra("type"));
        }
        // No entry prompts for login while a user is logged in.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginChecksAndRefusals() {
        LoginActivity l = start(LoginActivity.class);
        // The checks run in this order: a blank name, where a single space counts as blank; an
        // empty password; a 5-character password, against the 6 to 16 rule; then a refusal from
        // the server. Through all of these the screen stays open.
        assertEquals("用户名不能为空", login(l, " ", "123456"));
        assertEquals("密码不能为空", login(l, "test", ""));
        assertEquals("密码须为6-16位字母、数字或符号", login(l, "test", "12345"));
        assertEquals("用户名或密码错误", login(l, "test", "654321"));
        assertFalse(l.isFinishing());
        // With the server stopped the request fails, the submit button is enabled again and no
        // user is stored.
        server.stop();
        assertEquals("请求失败，请稍后再试", login(l, "test", "123456"));
        assertTrue(l.findViewById(R.id.login_commit).isEnabled());
        assertEquals("", SharePerfenceUtil.getUserInfo(context).getId());
    }

    @Test
    public void loginLinksOpenRegisterAndForget() {
        LoginActivity l = start(LoginActivity.class);
        // Each link opens its own screen, paired by index with screens.
        int[] links = {R.id.login_register, R.id.login_register_vercode, R.id.login_forget};
        Class<?>[] screens = {RegisterActivity.class, RegisterWithVercodeActivity.class, ForgetActivity.class};
        for (int i = 0; i < links.length; i++) {
            l.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), started(l).getComponent().getClassName());
        }
    }
}
