/*
 * Robolectric tests that drive the login screens only through clicks and typed text, then check
 * toasts, dialogs, started intents and the stored token. Each test reaches the login screen
 * through openLogin, which starts at MainActivity's My tab. The base class's server supplies the
 * codes it sent. Tests share state through the stored "token" preference, the ANDROID_ID that
 * device writes, and the activities that clearActivities finishes after each test. Helpers that
 * wait for asynchronous results (await, awaitToast, awaitDialog) come before any assertion on
 * those results.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sendeducation.Activity.Login.BingWechatActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Activity.Me.AgreementActivity;
import com.example.sendeducation.Activity.Me.SettingActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 18 to 21: code and password login, agreements and the WeChat request. */
public class LoginTest extends AppTestBase {

    @After
    public void clearActivities() {
        // Finishing all activities that ActivityUtil holds after each test keeps screens from one
        // test from staying open into the next.
        ActivityUtil.getInstance().finishAll();
    }

    /** From the app's start: the My tab's login entry. */
    static LoginOrRegisterActivity openLogin() {
        MainActivity main = launch();
        main.findViewById(R.id.rl_my).performClick();
        // Without running the pending transactions, the fragment tagged "My" may not be attached
        // yet, so findFragmentByTag would return null.
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().findFragmentByTag("My").getView().findViewById(R.id.tv_login_or_register).performClick();
        // The login intent is taken first. The loop below then empties main's remaining started
        // intents, so later checks on main's queue don't see leftovers from launch.
        LoginOrRegisterActivity login = start(LoginOrRegisterActivity.class, nextStarted(main, LoginOrRegisterActivity.class));
        while (shadowOf(main).getNextStartedActivity() != null) ; // the launch's permission request
        return login;
    }

    /**
     * setText runs the field's text watchers like typed input. The login button's enabled state is
     * seen to change right after each call.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void device(String id) {
        // Tests call this before logging in. The id decides which device-binding outcome the
        // server gives: for example, "device-bound-2" is bound to 13800000002.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    static String text(Activity a, int id) {
        // Works for any TextView subclass, including buttons and edit fields.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sends a code for the phone from the login screen, types it in, agrees and taps login. */
    private void codeLogin(LoginOrRegisterActivity login, String phone) {
        type(login, R.id.ed_login_phone, phone);
        login.findViewById(R.id.tv_login_send_code).performClick();
        // Sending is asynchronous, so the code is read only once the server reports one for this
        // phone.
        await(() -> server.lastCode(phone) != null);
        type(login, R.id.ed_login_code, server.lastCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_login)).setChecked(true);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void codeLoginCountsDownAndOpensMainForAWechatBoundAccount() {
        LoginOrRegisterActivity login = openLogin();
        TextView send = login.findViewById(R.id.tv_login_send_code);
        send.performClick();
        // With an empty phone the send tap is refused with a toast, and no countdown starts.
        awaitToast("请输入手机号");

        type(login, R.id.ed_login_phone, "13800000001");
        send.performClick();
        // The countdown starts only after the send request returns, hence the wait before reading
        // the label.
        await(() -> text(login, R.id.tv_login_send_code).startsWith("重新发送("));
        assertEquals("重新发送(60s)", send.getText().toString());
        assertFalse(send.isEnabled());
        // The countdown runs 60 seconds: after 30000 ms the label reads 30s, and after 60000 ms it
        // resets and the button is enabled again.
        advance(30000);
        assertEquals("重新发送(30s)", send.getText().toString());
        advance(30000);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // The code sent before the countdown ended is still accepted.
        type(login, R.id.ed_login_code, server.lastCode("13800000001"));
        ((CheckBox) login.findViewById(R.id.cb_login)).setChecked(true);
        login.findViewById(R.id.button_login).performClick();
        awaitToast("登录成功");
        nextStarted(login, MainActivity.class);
        // A successful login stores a 32-character token.
        assertEquals(32, ((String) SharedPreferencesUtils.get("token", "")).length());
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginOfAnAccountWithoutWechatOpensBindWechat() {
        // This device id is the one 13800000002 is bound to, so the login is neither refused nor
        // asked to bind.
        device("device-bound-2");
        LoginOrRegisterActivity login = openLogin();
        login.findViewById(R.id.tv_password_login).performClick();
        assertEquals("密码登录", text(login, R.id.tv_login_register));
        assertEquals(View.GONE, login.findViewById(R.id.rl_send_code).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_forget_password).getVisibility());

        // the button's own checks behind its enabling
        Button button = login.findViewById(R.id.button_login);
        type(login, R.id.ed_login_phone, "13800000002");
        assertFalse(button.isEnabled());
        // performClick calls the listener even while the button is disabled, so this reaches the
        // handler's own empty-password check.
        button.performClick();
        awaitToast("请输入密码");

        type(login, R.id.ed_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_login)).setChecked(true);
        button.performClick();
        // No toast is awaited here; the stored token marks that the login finished, before
        // BingWechatActivity is expected.
        await(() -> !"".equals(SharedPreferencesUtils.get("token", "")));
        nextStarted(login, BingWechatActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginButtonFollowsModeFieldsAndAgreementBox() {
        LoginOrRegisterActivity login = openLogin();
        Button button = login.findViewById(R.id.button_login);
        CheckBox box = login.findViewById(R.id.cb_login);
        type(login, R.id.ed_login_phone, "13800000001");
        type(login, R.id.ed_login_code, "123456");
        // All three are needed in code mode: a phone, a code and the checked box. Here the box is
        // still unchecked.
        assertFalse(button.isEnabled());
        box.setChecked(true);
        assertTrue(button.isEnabled());
        box.setChecked(false);
        assertFalse(button.isEnabled());
        box.setChecked(true);
        type(login, R.id.ed_login_code, "");
        assertFalse(button.isEnabled());
        type(login, R.id.ed_login_code, "1");
        type(login, R.id.ed_login_phone, "");
        assertFalse(button.isEnabled());
        type(login, R.id.ed_login_phone, "13800000001");
        assertTrue(button.isEnabled());

        // password mode: the code no longer counts, the password does
        login.findViewById(R.id.tv_password_login).performClick();
        // The password field is empty, so the button is off even though a phone and code are
        // filled.
        assertFalse(button.isEnabled());
        type(login, R.id.ed_login_code, "12");
        assertFalse(button.isEnabled());
        type(login, R.id.ed_password, "secret");
        assertTrue(button.isEnabled());
        box.setChecked(false);
        assertFalse(button.isEnabled());
        box.setChecked(true);
        assertTrue(button.isEnabled());
        type(login, R.id.ed_login_phone, "");
        assertFalse(button.isEnabled());

        login.findViewById(R.id.tv_code_login).performClick();
        assertEquals("手机号码登录/注册", text(login, R.id.tv_login_register));
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_send_code).getVisibility());
        type(login, R.id.ed_password, "other");
        type(login, R.id.ed_login_phone, "13800000001");
        // Back in code mode the code "12" counts again, and the password "other" is ignored.
        assertTrue(button.isEnabled());
    }

    @Test
    public void deviceOfAnotherAccountRefusesAndAccountBoundElsewhereAsksToBind() {
        device("device-bound-2");
        LoginOrRegisterActivity login = openLogin();
        // The dialog already showing when the screen opens is kept, so awaitDialog waits for the
        // next one.
        android.app.Dialog consent = ShadowAlertDialog.getLatestDialog();
        codeLogin(login, "13800000001");
        AlertDialog refused = awaitDialog(consent);
        assertEquals("该设备已绑定其他账号，请使用原账号登录", ((TextView) refused.findViewById(R.id.tv_tips_concent)).getText().toString());
        // A refusal offers only the confirm button, and confirming opens nothing.
        assertEquals(View.GONE, refused.findViewById(R.id.button_dialog_no).getVisibility());
        refused.findViewById(R.id.button_dialog_yes).performClick();
        assertFalse(refused.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // 13800000002 is bound to device-bound-2; from this phone: 300, cancel keeps it refused
        device("my-phone");
        login.findViewById(R.id.tv_password_login).performClick();
        type(login, R.id.ed_login_phone, "13800000002");
        type(login, R.id.ed_password, "123456");
        login.findViewById(R.id.button_login).performClick();
        AlertDialog ask = awaitDialog(refused);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.button_dialog_no).getVisibility());
        assertEquals("账号已在其他设备登录，是否绑定本设备", ((TextView) ask.findViewById(R.id.tv_tips_concent)).getText().toString());
        ask.findViewById(R.id.button_dialog_no).performClick();
        // Cancelling leaves the account unbound, so the same login asks again.
        login.findViewById(R.id.button_login).performClick();
        AlertDialog again = awaitDialog(ask);
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_dialog_no).getVisibility());
        again.findViewById(R.id.button_dialog_yes).performClick();
        // Confirming sends a bind request, seen only as a "BindDevice{" log line. After it, the
        // same login succeeds.
        await(() -> ShadowLog.getLogsForTag("SendEducation").stream().anyMatch(l -> l.msg.startsWith("BindDevice{")));
        login.findViewById(R.id.button_login).performClick();
        await(() -> !"".equals(SharedPreferencesUtils.get("token", "")));
        nextStarted(login, BingWechatActivity.class);
    }

    /** The next tip dialog shown after the given one. */
    static AlertDialog awaitDialog(android.app.Dialog previous) {
        // Dialogs are compared by identity. The caller must pass the dialog that was latest before
        // its action, or this returns at once with that same dialog.
        await(() -> ShadowAlertDialog.getLatestDialog() != previous);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void agreementsOpenFromLoginAndSettings() {
        LoginOrRegisterActivity login = openLogin();
        login.findViewById(R.id.tv_login_user_xieyi).performClick();
        AgreementActivity user = start(AgreementActivity.class, nextStarted(login, AgreementActivity.class));
        assertEquals("用户协议", text(user, R.id.tv_agreement_name));
        // The agreement text loads asynchronously, so its heading is awaited.
        await(() -> text(user, R.id.tv_agreement_connect).startsWith("服务协议\n"));
        login.findViewById(R.id.tv_login_yisi_xieyi).performClick();
        AgreementActivity privacy = start(AgreementActivity.class, nextStarted(login, AgreementActivity.class));
        assertEquals("隐私协议", text(privacy, R.id.tv_agreement_name));
        await(() -> text(privacy, R.id.tv_agreement_connect).startsWith("隐私政策\n"));
        privacy.findViewById(R.id.rl_agreement_back).performClick();
        assertTrue(privacy.isFinishing());

        MainActivity main = launch();
        main.findViewById(R.id.rl_my).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().findFragmentByTag("My").getView().findViewById(R.id.iv_setting).performClick();
        SettingActivity setting = start(SettingActivity.class, nextStarted(main, SettingActivity.class));
        setting.findViewById(R.id.rl_user_xieyi).performClick();
        // Settings passes the kind as the "type" extra: 0 for the user agreement and 1 for
        // privacy. The -1 default would show if the extra were missing.
        assertEquals(0, nextStarted(setting, AgreementActivity.class).getIntExtra("type", -1));
        setting.findViewById(R.id.rl_privacy_xieyi).performClick();
        assertEquals(1, nextStarted(setting, AgreementActivity.class).getIntExtra("type", -1));
    }

    /** Requests the real WeChat SDK handled; without the WeChat app it logs that it sent none. */
    private static long sdkRequests() {
        // The count includes every request logged so far in the test, so callers compare against a
        // running total.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq")).count();
    }

    @Test
    public void wechatRequestGoesThroughTheSdkAndBindWechatSkipOpensMain() {
        LoginOrRegisterActivity login = openLogin();
        login.findViewById(R.id.iv_wechat_login).performClick();
        // Without the WeChat app, the tap yields one SDK request, starts no activity and leaves
        // the login screen open.
        assertEquals(1, sdkRequests());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        device("device-bound-2");
        codeLogin(login, "13800000002");
        // peek leaves the intent queued, so nextStarted below can still take it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        BingWechatActivity bind = start(BingWechatActivity.class, nextStarted(login, BingWechatActivity.class));
        bind.findViewById(R.id.button_bing).performClick();
        // The bind button adds the second SDK request; the first is the one from the login screen.
        assertEquals(2, sdkRequests());
        assertNull(shadowOf(bind).getNextStartedActivity());
        assertFalse(bind.isFinishing());
        // Skipping the bind opens MainActivity and finishes the bind screen.
        bind.findViewById(R.id.tv_pass_bing).performClick();
        nextStarted(bind, MainActivity.class);
        assertTrue(bind.isFinishing());
    }
}
