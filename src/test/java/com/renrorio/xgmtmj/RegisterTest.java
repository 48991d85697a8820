/*
 * Robolectric tests of three account flows: registering with a code, registering by phone and then
 * entering details, and resetting a forgotten password. Most field checks are triggered with the
 * other fields valid, so each asserted toast names the one check that failed. Outcomes are
 * confirmed on ShopServer: lastCode returns the code issued for a phone or null, and serverLogin
 * logs in by posting directly. Expected toasts mostly come from string resources through s(). The
 * phone 13800000000 belongs to the existing account test / 123456 with id "1".
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renrorio.xgmtmj.activity.ForgetActivity;
import com.renrorio.xgmtmj.activity.LoginActivity;
import com.renrorio.xgmtmj.activity.RegisterActivity;
import com.renrorio.xgmtmj.activity.RegisterDetailActivity;
import com.renrorio.xgmtmj.activity.RegisterWithVercodeActivity;
import com.renrorio.xgmtmj.beans.LoginInfo;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class RegisterTest extends ShopTestBase {

    /**
     * A phone not registered when a test starts, so a code can be issued for it.
     */
    private static final String NEW_TEL = "13912345678";

    /**
     * Returns the toast text shown after the click and settle(), or null when no toast appeared.
     */
    private String click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
        return toast();
    }

    /**
     * Overwrites all five register fields on every call, so no value from an earlier attempt
     * carries over.
     */
    private void fillRegister(Activity a, String name, String tel, String code, String pwd, String repeat) {
        type(a, R.id.register_user_name, name);
        type(a, R.id.register_tel, tel);
        type(a, R.id.register_tel_code, code);
        type(a, R.id.register_edit_pwd, pwd);
        type(a, R.id.register_reedit_pwd, repeat);
    }

    private LoginInfo serverLogin(String name, String pwd) throws Exception {
        return Utils.analyLogin(post(R.string.login_url, "name", name, "pwd", pwd));
    }

    private String s(int id) {
        return context.getString(id);
    }

    @Test
    public void registerWithSentCode() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        type(a, R.id.register_tel, NEW_TEL);
        // The code request succeeds and the server records the code, which the test then reads
        // back from ShopServer.
        assertEquals(s(R.string.getCode_succeed), click(a, R.id.register_code_btn));
        String code = ShopServer.lastCode(NEW_TEL);
        assertNotNull(code);
        // First a wrong code, then an existing name with the right code, are refused in turn while
        // the screen stays open; only the third attempt registers and finishes.
        fillRegister(a, "newuser", NEW_TEL, "000000", "abc123", "abc123");
        assertEquals(s(R.string.code_is_wrong), click(a, R.id.register_button_commit_id));
        fillRegister(a, "test", NEW_TEL, code, "abc123", "abc123");
        assertEquals(s(R.string.username_is_uesd), click(a, R.id.register_button_commit_id));
        assertFalse(a.isFinishing());
        fillRegister(a, "newuser", NEW_TEL, code, "abc123", "abc123");
        assertEquals(s(R.string.register_succeed), click(a, R.id.register_button_commit_id));
        assertTrue(a.isFinishing());
        // The new account can log in on the server and holds the phone used.
        assertEquals(NEW_TEL, serverLogin("newuser", "abc123").getTel());
    }

    @Test
    public void registerChecksInputBeforeSending() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        // The code button checks the phone before asking the server: first empty, then a number
        // starting 129, which has 11 digits but is still refused.
        assertEquals(s(R.string.tel_not_null), click(a, R.id.register_code_btn));
        type(a, R.id.register_tel, "12912345678");
        assertEquals(s(R.string.tel_wrong), click(a, R.id.register_code_btn));
        fillRegister(a, "", NEW_TEL, "1", "abc123", "abc123");
        assertEquals(s(R.string.username_not_null), click(a, R.id.register_button_commit_id));
        fillRegister(a, "newuser", "", "1", "abc123", "abc123");
        assertEquals(s(R.string.tel_not_null), click(a, R.id.register_button_commit_id));
        fillRegister(a, "newuser", "1391234567", "1", "abc123", "abc123");
        assertEquals(s(R.string.tel_wrong), click(a, R.id.register_button_commit_id));
        fillRegister(a, "newuser", NEW_TEL, "", "abc123", "abc123");
        assertEquals(s(R.string.code_not_null), click(a, R.id.register_button_commit_id));
        fillRegister(a, "newuser", NEW_TEL, "1", "", "abc123");
        assertEquals(s(R.string.userpwd_not_null), click(a, R.id.register_button_commit_id));
        fillRegister(a, "newuser", NEW_TEL, "1", "abc123", "");
        // This expectation is a literal rather than an s() lookup.
        assertEquals("请输入确认密码", click(a, R.id.register_button_commit_id));
        // A space in the password fails the password rule even though both entries match.
        fillRegister(a, "newuser", NEW_TEL, "1", "abc 12", "abc 12");
        assertEquals(s(R.string.register_pwd_tip), click(a, R.id.register_button_commit_id));
        fillRegister(a, "newuser", NEW_TEL, "1", "abc123", "abc124");
        assertEquals(s(R.string.register_pwd), click(a, R.id.register_button_commit_id));
        // A well-formed number with a code that was never issued is refused by the server.
        // Afterwards no code exists for NEW_TEL and no account was created.
        fillRegister(a, "newuser", "19912345678", "1", "abc123", "abc123");
        assertEquals(s(R.string.code_is_wrong), click(a, R.id.register_button_commit_id));
        assertNull(ShopServer.lastCode(NEW_TEL));
        assertNull(serverLogin("newuser", "abc123"));
    }

    @Test
    public void codeForRegisteredPhoneIsRefused() {
        RegisterActivity a = start(RegisterActivity.class);
        type(a, R.id.register_tel, "13800000000");
        // A registered phone gets no code.
        assertEquals(s(R.string.register_tel_notuse), click(a, R.id.register_code_btn));
        assertNull(ShopServer.lastCode("13800000000"));
    }

    @Test
    public void registerByPhoneThenDetails() throws Exception {
        RegisterWithVercodeActivity v = start(RegisterWithVercodeActivity.class);
        // This flow takes no code: a valid phone is enough to open the details screen, which
        // receives it as the "tel" extra.
        type(v, R.id.user_name_edit, "19912345678");
        v.findViewById(R.id.next_btn).performClick();
        Intent next = started(v);
        assertEquals(RegisterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("19912345678", next.getStringExtra("tel"));
        RegisterDetailActivity d = start(RegisterDetailActivity.class, next);
        type(d, R.id.register_user_name, "phoneuser");
        type(d, R.id.register_edit_pwd, "abc123");
        type(d, R.id.register_reedit_pwd, "abc123");
        assertEquals(s(R.string.register_succeed), click(d, R.id.commit));
        assertTrue(d.isFinishing());
        // The details screen finishes with result code 200, and handing that result back makes the
        // phone screen finish too.
        assertEquals(200, shadowOf(d).getResultCode());
        shadowOf(v).receiveResult(next, 200, null);
        assertTrue(v.isFinishing());
        assertEquals("19912345678", serverLogin("phoneuser", "abc123").getTel());
    }

    @Test
    public void registerByPhoneChecks() throws Exception {
        RegisterWithVercodeActivity v = start(RegisterWithVercodeActivity.class);
        assertEquals(s(R.string.tel_not_null), click(v, R.id.next_btn));
        // A ten-digit phone is refused and nothing is started.
        type(v, R.id.user_name_edit, "1391234567");
        assertEquals(s(R.string.tel_wrong), click(v, R.id.next_btn));
        assertNull(started(v));
        Intent intent = new Intent(context, RegisterDetailActivity.class).putExtra("tel", NEW_TEL);
        RegisterDetailActivity d = start(RegisterDetailActivity.class, intent);
        // On the details screen an empty password is reported before a bad name. "@user" gets the
        // password toast until a password is typed, then fails the name rule, and "abc" then fails
        // the password length rule.
        assertEquals(s(R.string.username_not_null), click(d, R.id.commit));
        type(d, R.id.register_user_name, "@user");
        assertEquals(s(R.string.userpwd_not_null), click(d, R.id.commit));
        type(d, R.id.register_edit_pwd, "abc123");
        assertEquals(s(R.string.register_user_tip), click(d, R.id.commit));
        type(d, R.id.register_user_name, "test");
        type(d, R.id.register_edit_pwd, "abc");
        assertEquals(s(R.string.register_pwd_tip), click(d, R.id.commit));
        type(d, R.id.register_edit_pwd, "abc123");
        // On this screen an empty repeat entry is reported as a mismatch.
        assertEquals(s(R.string.register_pwd), click(d, R.id.commit));
        assertFalse(d.isFinishing());
        type(d, R.id.register_reedit_pwd, "abc123");
        // An existing name is refused by the server and the screen stays open; a new name then
        // registers.
        assertEquals(s(R.string.username_is_uesd), click(d, R.id.commit));
        assertFalse(d.isFinishing());
        type(d, R.id.register_user_name, "user2");
        assertEquals(s(R.string.register_succeed), click(d, R.id.commit));
        assertTrue(d.isFinishing());
        // Reusing the intent with a registered phone is refused at commit, and after server.stop()
        // the same commit reports the failure string.
        intent.putExtra("tel", "13800000000");
        d = start(RegisterDetailActivity.class, intent);
        type(d, R.id.register_user_name, "other");
        type(d, R.id.register_edit_pwd, "abc123");
        type(d, R.id.register_reedit_pwd, "abc123");
        assertEquals(s(R.string.register_tel_notuse), click(d, R.id.commit));
        server.stop();
        assertEquals(s(R.string.register_fial), click(d, R.id.commit));
    }

    /**
     * Like fillRegister without the name field, and it overwrites all four fields on every call.
     */
    private void fillForget(Activity a, String tel, String code, String pwd, String repeat) {
        type(a, R.id.register_tel, tel);
        type(a, R.id.register_tel_code, code);
        type(a, R.id.register_edit_pwd, pwd);
        type(a, R.id.register_reedit_pwd, repeat);
    }

    @Test
    public void forgetThenLoginWithNewPassword() throws Exception {
        ForgetActivity f = start(ForgetActivity.class);
        type(f, R.id.register_tel, "13800000000");
        assertEquals(s(R.string.getCode_succeed), click(f, R.id.register_code_btn));
        String code = ShopServer.lastCode("13800000000");
        // The wrong code is refused before the right one resets the password and finishes the
        // screen.
        fillForget(f, "13800000000", "000000", "new123", "new123");
        assertEquals(s(R.string.code_is_wrong), click(f, R.id.register_button_commit_id));
        fillForget(f, "13800000000", code, "new123", "new123");
        assertEquals(s(R.string.forget_succeed), click(f, R.id.register_button_commit_id));
        assertTrue(f.isFinishing());
        LoginActivity l = start(LoginActivity.class);
        type(l, R.id.login_user_name, "test");
        type(l, R.id.login_user_pwd, "123456");
        // The old password no longer works, the new one does, and the stored user info then
        // carries id "1".
        assertEquals(s(R.string.account_login_fail), click(l, R.id.login_commit));
        type(l, R.id.login_user_pwd, "new123");
        assertEquals(s(R.string.account_login_succeed), click(l, R.id.login_commit));
        assertEquals("1", SharePerfenceUtil.getUserInfo(context).getId());
    }

    @Test
    public void forgetChecks() throws Exception {
        ForgetActivity f = start(ForgetActivity.class);
        assertEquals(s(R.string.tel_not_null), click(f, R.id.register_code_btn));
        type(f, R.id.register_tel, NEW_TEL);
        // A code request for an unregistered phone is refused, and no code is issued.
        assertEquals(s(R.string.user_no), click(f, R.id.register_code_btn));
        assertNull(ShopServer.lastCode(NEW_TEL));
        fillForget(f, "", "1", "new123", "new123");
        assertEquals(s(R.string.tel_not_null), click(f, R.id.register_button_commit_id));
        fillForget(f, "23800000000", "1", "new123", "new123");
        assertEquals(s(R.string.tel_wrong), click(f, R.id.register_button_commit_id));
        fillForget(f, "13800000000", "", "new123", "new123");
        assertEquals(s(R.string.code_not_null), click(f, R.id.register_button_commit_id));
        fillForget(f, "13800000000", "1", "", "new123");
        assertEquals(s(R.string.userpwd_not_null), click(f, R.id.register_button_commit_id));
        // "new12345678901234" has 17 characters and fails the password rule, so the rule has an
        // upper bound below 17 as well as the lower one seen with "abc".
        fillForget(f, "13800000000", "1", "new12345678901234", "new12345678901234");
        assertEquals(s(R.string.register_pwd_tip), click(f, R.id.register_button_commit_id));
        fillForget(f, "13800000000", "1", "new123", "new124");
        assertEquals(s(R.string.register_pwd), click(f, R.id.register_button_commit_id));
        // A well-formed but unregistered number fails at commit; the screen stays open and the old
        // password still logs in.
        fillForget(f, "19912345678", "1", "new123", "new123");
        assertEquals(s(R.string.user_no), click(f, R.id.register_button_commit_id));
        assertFalse(f.isFinishing());
        assertNotNull(serverLogin("test", "123456"));
        type(f, R.id.register_tel, "13800000000");
        // A real code is issued before the server stops.
        assertEquals(s(R.string.getCode_succeed), click(f, R.id.register_code_btn));
        server.stop();
        fillForget(f, "13800000000", "1", "new123", "new123");
        // Earlier toasts are cleared, so the null below shows that the commit made after the stop
        // showed no toast at all.
        ShadowToast.reset();
        assertNull(click(f, R.id.register_button_commit_id));
    }
}
