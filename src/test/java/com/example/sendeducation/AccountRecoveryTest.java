/*
 * Drives the forgot-password, WeChat phone-binding and WeChat login screens end to end against the
 * test server, with clicks and typed text. Results are checked through toasts, dialogs, log lines
 * and the intent each screen starts. Each test builds an activity with start, takes the intent it
 * launched through nextStarted, and starts the next screen from that intent, so the screens chain
 * in the order the app opens them. Verification codes are read from server.lastCode, and wrong()
 * turns a real code into one that cannot match. Activities still open are finished after each
 * test.
 */
package com.example.sendeducation;

import static com.example.sendeducation.LoginTest.device;
import static com.example.sendeducation.LoginTest.text;
import static com.example.sendeducation.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sendeducation.Activity.Login.BingPhoneActivity;
import com.example.sendeducation.Activity.Login.ForgetPasswordActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Activity.Login.NewPasswordActivity;
import com.example.sendeducation.Activity.Login.SettingUserActivity;
import com.example.sendeducation.Activity.Login.WechatLoginActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 22 to 24: forgot password, binding a phone to a WeChat account, the WeChat login screens. */
public class AccountRecoveryTest extends AppTestBase {

    /**
     * Runs after each test and calls ActivityUtil's finishAll, so that screens opened in one test
     * are not left open for the next.
     */
    @After
    public void clearActivities() {
        ActivityUtil.getInstance().finishAll();
    }

    /**
     * Returns a six-digit code that always differs from the real one: "000000", or "111111" when
     * the real code is itself "000000". For example, a real code of "482913" gives "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Full reset flow: sending a code with no phone is refused and a wrong code is refused. The
     * right code opens NewPasswordActivity with the phone attached, an empty password is refused,
     * and the new password then logs in.
     */
    @Test
    public void forgotPasswordSetsANewPasswordThatThenLogsIn() {
        LoginOrRegisterActivity login = LoginTest.openLogin();
        // Selects password login before clicking the forget-password link, in the order a user
        // would.
        login.findViewById(R.id.tv_password_login).performClick();
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, nextStarted(login, ForgetPasswordActivity.class));
        Button next = forget.findViewById(R.id.button_forget_next);
        forget.findViewById(R.id.tv_forget_send_code).performClick();
        awaitToast("请输入手机号");
        type(forget, R.id.ed_forget_phone, "13800000003");
        // With a phone typed but no code, the next button stays disabled; typing any code enables
        // it, as the check below shows.
        assertFalse(next.isEnabled());
        forget.findViewById(R.id.tv_forget_send_code).performClick();
        // The send button's text changes to a countdown label once the request has gone through,
        // so after this wait the server holds a code for this phone.
        await(() -> text(forget, R.id.tv_forget_send_code).startsWith("重新发送("));
        String code = server.lastCode("13800000003");
        type(forget, R.id.ed_forget_code, wrong(code));
        assertTrue(next.isEnabled());
        next.performClick();
        // The wrong code is judged by the server; the screen stays open and shows the server's
        // error toast.
        awaitToast("验证码错误");
        type(forget, R.id.ed_forget_code, code);
        next.performClick();
        // The test waits for the screen to finish before reading the started intent, because the
        // success path runs on an HTTP callback that reaches the main looper later.
        await(forget::isFinishing);
        Intent toNew = nextStarted(forget, NewPasswordActivity.class);
        // The verified number must reach the next screen as the "phone" extra.
        assertEquals("13800000003", toNew.getStringExtra("phone"));

        NewPasswordActivity fresh = start(NewPasswordActivity.class, toNew);
        // Confirming with an empty password field must show a prompt toast instead of finishing.
        fresh.findViewById(R.id.buton_sure_edit).performClick();
        awaitToast("请输入密码");
        type(fresh, R.id.ed_new_password, "new789");
        fresh.findViewById(R.id.buton_sure_edit).performClick();
        await(fresh::isFinishing);

        // Saving the password returns the user to login; logging in there with new789 shows that
        // the server stored the new password.
        LoginOrRegisterActivity again = start(LoginOrRegisterActivity.class, nextStarted(fresh, LoginOrRegisterActivity.class));
        again.findViewById(R.id.tv_password_login).performClick();
        type(again, R.id.ed_login_phone, "13800000003");
        type(again, R.id.ed_password, "new789");
        ((CheckBox) again.findViewById(R.id.cb_login)).setChecked(true);
        again.findViewById(R.id.button_login).performClick();
        awaitToast("登录成功");
        // A successful login must hand over to MainActivity; nextStarted throws if any other
        // screen starts.
        nextStarted(again, MainActivity.class);
    }

    /**
     * Opens the bind screen as if WeChat had returned an openid and a nickname; that nickname is
     * the one the new account is expected to carry.
     */
    private BingPhoneActivity openBindPhone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BingPhoneActivity.class)
                .putExtra("openid", "wx-openid-9001").putExtra("nickname", "微信小周");
        return start(BingPhoneActivity.class, intent);
    }

    /**
     * Types a phone, requests a code, waits until the server holds a code for that phone, then
     * submits it. Callers check which dialog or screen follows.
     */
    private void bind(BingPhoneActivity bind, String phone) {
        type(bind, R.id.ed_bing_phone, phone);
        bind.findViewById(R.id.tv_bing_send_code).performClick();
        await(() -> server.lastCode(phone) != null);
        type(bind, R.id.ed_bing_code, server.lastCode(phone));
        bind.findViewById(R.id.button_bing_phone).performClick();
    }

    /**
     * Covers a new phone: an empty phone and a wrong code are both refused. The right code then
     * closes the bind screen, opens MainActivity and stores the WeChat nickname.
     */
    @Test
    public void bindPhoneCreatesTheAccountWithTheWechatNicknameAndOpensMain() {
        BingPhoneActivity bind = openBindPhone();
        bind.findViewById(R.id.tv_bing_send_code).performClick();
        awaitToast("请输入手机号");
        type(bind, R.id.ed_bing_phone, "13900000009");
        bind.findViewById(R.id.tv_bing_send_code).performClick();
        await(() -> text(bind, R.id.tv_bing_send_code).startsWith("重新发送("));
        // Reads the code the server issued for this phone and types a different one.
        type(bind, R.id.ed_bing_code, wrong(server.lastCode("13900000009")));
        bind.findViewById(R.id.button_bing_phone).performClick();
        awaitToast("验证码错误");

        type(bind, R.id.ed_bing_code, server.lastCode("13900000009"));
        bind.findViewById(R.id.button_bing_phone).performClick();
        await(bind::isFinishing);
        MainActivity main = start(MainActivity.class, nextStarted(bind, MainActivity.class));
        // Awaited rather than asserted at once, since the nickname may be stored only after a
        // server reply has been handled.
        await(() -> "微信小周".equals(SharedPreferencesUtils.get("nickname", "")));
        assertFalse(main.isFinishing());
    }

    /**
     * Reads the message text from the app's dialog layout through the view id tv_tips_concent.
     */
    private static String tip(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.tv_tips_concent)).getText().toString();
    }

    @Test
    public void bindPhoneAsksToBindThisDeviceOrRefusesOneOfAnotherAccount() {
        // Under device id "device-bound-2", binding account 13800000001 must be refused by a
        // dialog that offers only a yes button, which just closes it.
        device("device-bound-2");
        BingPhoneActivity bind = openBindPhone();
        // Keeps the dialog that was shown before binding, so awaitDialog waits for a newer one
        // instead of returning the old one.
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        bind(bind, "13800000001");
        AlertDialog refused = LoginTest.awaitDialog(before);
        assertEquals("该设备已绑定其他账号，请使用原账号登录", tip(refused));
        assertEquals(View.GONE, refused.findViewById(R.id.button_dialog_no).getVisibility());
        refused.findViewById(R.id.button_dialog_yes).performClick();
        assertFalse(refused.isShowing());

        // On device "my-phone" with account 13800000002, the dialog instead asks whether to bind
        // this device and shows both buttons.
        device("my-phone");
        bind(bind, "13800000002");
        AlertDialog ask = LoginTest.awaitDialog(refused);
        assertEquals("账号已在其他设备登录，是否绑定本设备", tip(ask));
        assertEquals(View.VISIBLE, ask.findViewById(R.id.button_dialog_no).getVisibility());
        ask.findViewById(R.id.button_dialog_yes).performClick();
        // Accepting sends a bind-device request. Its reply is logged under the SendEducation tag
        // with a message that starts with "BindDevice{", and that log line is what the test waits
        // on.
        await(() -> ShadowLog.getLogsForTag("SendEducation").stream().anyMatch(l -> l.msg.startsWith("BindDevice{")));
        // Binding the device alone must not leave the screen; pressing bind again then succeeds
        // and opens MainActivity.
        assertNull(shadowOf(bind).getNextStartedActivity());
        bind.findViewById(R.id.button_bing_phone).performClick();
        await(bind::isFinishing);
        nextStarted(bind, MainActivity.class);
    }

    /**
     * WeChat login opens SettingUserActivity, where the eye icon switches the password between
     * masked and shown and swaps its own icon. Back closes only that screen, and the skip link
     * opens MainActivity and closes the WeChat screen.
     */
    @Test
    public void wechatLoginOpensUserSettingsWithPasswordToggleOrSkipsToMain() {
        WechatLoginActivity wechat = start(WechatLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), WechatLoginActivity.class));
        wechat.findViewById(R.id.button_bing_wechat).performClick();
        SettingUserActivity user = start(SettingUserActivity.class, nextStarted(wechat, SettingUserActivity.class));
        EditText password = user.findViewById(R.id.ed_user_password);
        View toggle = user.findViewById(R.id.iv_hide_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // While the text is shown the toggle displays hide_password_icon, and while it is masked
        // it displays show_password_icon.
        assertEquals(R.mipmap.hide_password_icon, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.show_password_icon, shadowOf(toggle.getBackground()).getCreatedFromResId());
        user.findViewById(R.id.iv_bing_wechat_back).performClick();
        assertTrue(user.isFinishing());
        assertFalse(wechat.isFinishing());

        // The skip link both starts MainActivity and finishes the WeChat screen.
        wechat.findViewById(R.id.tv_wechat_pass).performClick();
        nextStarted(wechat, MainActivity.class);
        assertTrue(wechat.isFinishing());
    }
}
