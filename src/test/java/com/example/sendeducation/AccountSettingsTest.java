/*
 * Tests the screens reached from MainActivity's My tab: settings, agreements, about, edit name,
 * change password and account removal. It also covers the scan screen and NetworkUtil's reading of
 * the active network. Most tests sign in first, so the stored token and user id exist, then open a
 * row through myRow and start the activity that row launched. Results are judged by toasts, stored
 * preferences and the next started activity. Direct HTTP logins to the test server confirm changes
 * on the server side, such as a new password or a removed account.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sendeducation.Activity.Home.ScanActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Activity.Me.AgreementActivity;
import com.example.sendeducation.Activity.Me.EditNameActivity;
import com.example.sendeducation.Activity.Me.EditPassWordActivity;
import com.example.sendeducation.Activity.Me.SettingActivity;
import com.example.sendeducation.Activity.Me.WeActivity;
import com.example.sendeducation.Activity.Me.WriteOffActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.NetworkUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 25, 26 and 28 to 32: settings, about, name, password, account removal, scan screen, network. */
public class AccountSettingsTest extends AppTestBase {

    /**
     * Finishes every activity ActivityUtil holds after each test, so that screens do not carry
     * over into the next test.
     */
    @After
    public void closeScreens() {
        ActivityUtil.getInstance().finishAll();
    }

    /** Opens the My tab from the app's start. */
    private static View myTab(MainActivity main) {
        // The fragment is looked up by its tag "My" and awaited, since it may attach only after
        // the looper runs.
        main.findViewById(R.id.rl_my).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("My") != null);
        return main.getSupportFragmentManager().findFragmentByTag("My").getView();
    }

    /**
     * Launches the app fresh, opens the My tab, taps the given row and returns the intent it
     * started; it throws if a different class starts.
     */
    private static Intent myRow(int row, Class<?> screen) {
        MainActivity main = launch();
        myTab(main).findViewById(row).performClick();
        return nextStarted(main, screen);
    }

    /**
     * Sets the text directly, so any TextWatcher on the field runs, just as it would for typed
     * input.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Settings opens each of its sub-screens and stays open; logout clears the token, goes to
     * login and closes settings.
     */
    @Test
    public void settingsOpensItsScreensAndLogoutForgetsTheToken() throws Exception {
        signIn("13800000001", "123456");
        SettingActivity settings = start(SettingActivity.class, myRow(R.id.iv_setting, SettingActivity.class));
        settings.findViewById(R.id.rl_user_xieyi).performClick();
        // The user agreement opens with the extra type 0 and the privacy agreement with type 1.
        // The default of -1 makes a missing extra fail the check.
        assertEquals(0, nextStarted(settings, AgreementActivity.class).getIntExtra("type", -1));
        settings.findViewById(R.id.rl_privacy_xieyi).performClick();
        assertEquals(1, nextStarted(settings, AgreementActivity.class).getIntExtra("type", -1));
        settings.findViewById(R.id.rl_we).performClick();
        nextStarted(settings, WeActivity.class);
        settings.findViewById(R.id.rl_write_off).performClick();
        nextStarted(settings, WriteOffActivity.class);
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.button_out_login).performClick();
        // After logout, token must read as the empty string; because the default passed is "", a
        // removed key reads the same way.
        assertEquals("", SharedPreferencesUtils.get("token", ""));
        nextStarted(settings, LoginOrRegisterActivity.class);
        assertTrue(settings.isFinishing());
    }

    /**
     * Needs no sign-in. It checks the version shown, then the up-to-date case and the update case
     * against the server's latest version.
     */
    @Test
    public void aboutShowsTheVersionAndComparesItWithTheServers() {
        SettingActivity settings = start(SettingActivity.class, myRow(R.id.iv_setting, SettingActivity.class));
        settings.findViewById(R.id.rl_we).performClick();
        Intent about = nextStarted(settings, WeActivity.class);
        WeActivity we = start(WeActivity.class, about);
        assertEquals("V1.3", ((TextView) we.findViewById(R.id.tv_versions)).getText().toString());
        TextView best = we.findViewById(R.id.tv_best_new);
        // With the server's default latest version, the screen reports that it is up to date and
        // opens no download link.
        await(() -> "已是最新版本".contentEquals(best.getText()));
        assertEquals(null, opened(we, Intent.ACTION_VIEW));

        // Raises the server's latest version to "5" with a download URL. A second WeActivity built
        // from the same intent must then open that URL through ACTION_VIEW.
        server.setLatestVersion("5", "https://api.example/download/app-1.4.apk");
        WeActivity older = start(WeActivity.class, about);
        // A one-element array lets the lambda store the intent it finds for the checks below.
        Intent[] view = new Intent[1];
        await(() -> (view[0] = opened(older, Intent.ACTION_VIEW)) != null);
        assertEquals("https://api.example/download/app-1.4.apk", view[0].getDataString());
        assertNotEquals("已是最新版本", ((TextView) older.findViewById(R.id.tv_best_new)).getText().toString());
    }

    /** The first started activity with this action, skipping others (such as the permission request). */
    private static Intent opened(Activity a, String action) {
        // Each getNextStartedActivity call removes that intent from the queue, so the loop uses up
        // every start up to and including the match. A later call sees only starts made after it.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    /**
     * Covers editing the name: it is prefilled, an empty name is refused, a new name is saved, and
     * the My tab then shows it.
     */
    @Test
    public void editedNameShowsOnTheMyTab() throws Exception {
        signIn("13800000001", "123456");
        EditNameActivity edit = start(EditNameActivity.class, myRow(R.id.rl_edit_name, EditNameActivity.class));
        EditText name = edit.findViewById(R.id.ed_my_name);
        // The field is filled in by a later callback, so the test waits for the seeded user's name
        // "李明" to appear.
        await(() -> "李明".contentEquals(name.getText()));
        // Clearing the field and saving must be refused with the empty-name toast.
        edit.findViewById(R.id.iv_clear_name).performClick();
        edit.findViewById(R.id.tv_edit_name).performClick();
        awaitToast("名字不能为空");
        name.setText("李小明");
        edit.findViewById(R.id.tv_edit_name).performClick();
        awaitToast("修改成功");
        assertTrue(edit.isFinishing());

        // A fresh launch must show the new name on the My tab.
        TextView shown = myTab(launch()).findViewById(R.id.tv_edit_user_name);
        await(() -> "李小明".contentEquals(shown.getText()));
    }

    /**
     * Covers changing the password: the phone, the code and the new password are each required in
     * turn. After the change, only the new password logs in.
     */
    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        signIn("13800000001", "123456");
        EditPassWordActivity edit = start(EditPassWordActivity.class, myRow(R.id.rl_edit_password, EditPassWordActivity.class));
        TextView send = edit.findViewById(R.id.tv_edit_password_send_code);
        send.performClick();
        awaitToast("请输入手机号");
        type(edit, R.id.edit_password_phone, "13800000001");
        send.performClick();
        // After sending, the button shows a countdown label and stays disabled while it runs.
        await(() -> send.getText().toString().startsWith("重新发送"));
        assertFalse(send.isEnabled());
        // The missing fields are reported in order, first the code and then the new password; the
        // change goes through only when all three are filled.
        edit.findViewById(R.id.button_edit_password).performClick();
        awaitToast("请输入验证码");
        type(edit, R.id.edit_password_code, server.lastCode("13800000001"));
        edit.findViewById(R.id.button_edit_password).performClick();
        awaitToast("请输入新密码");
        type(edit, R.id.edit_new_password, "abc789");
        edit.findViewById(R.id.button_edit_password).performClick();
        awaitToast("修改成功");
        assertTrue(edit.isFinishing());

        // A status of 1 shows the old password is refused, and a status of 0 shows the new one is
        // accepted.
        assertEquals(1, login("13800000001", "123456").getInt("status"));
        assertEquals(0, login("13800000001", "abc789").getInt("status"));
    }

    /**
     * Covers removing the account: the button is enabled only once a code is typed. The dialog's
     * cancel choice keeps the account, and confirming clears the token, goes to login and leaves
     * the account unable to log in.
     */
    @Test
    public void removedAccountNoLongerLogsIn() throws Exception {
        signIn("13800000003", "654321");
        SettingActivity settings = start(SettingActivity.class, myRow(R.id.iv_setting, SettingActivity.class));
        settings.findViewById(R.id.rl_write_off).performClick();
        WriteOffActivity off = start(WriteOffActivity.class, nextStarted(settings, WriteOffActivity.class));
        View button = off.findViewById(R.id.button_write_off);
        type(off, R.id.ed_write_off_phone, "13800000003");
        // With only a phone typed, the remove button stays disabled.
        assertFalse(button.isEnabled());
        off.findViewById(R.id.tv_write_off_send_code).performClick();
        await(() -> !off.findViewById(R.id.tv_write_off_send_code).isEnabled());
        String code = server.lastCode("13800000003");

        // a wrong code: the server's answer is shown and the account stays
        type(off, R.id.ed_write_off_code, code.equals("000000") ? "111111" : "000000");
        // Any typed code enables the button; whether the code is valid is decided only by the
        // server.
        assertTrue(button.isEnabled());
        // In this dialog, button_dialog_no carries out the removal and button_dialog_yes cancels
        // it, so the wrong code is submitted through no.
        confirm(button, R.id.button_dialog_no);
        awaitToast("验证码错误");
        assertFalse(off.isFinishing());

        type(off, R.id.ed_write_off_code, code);
        confirm(button, R.id.button_dialog_yes); // 取消
        assertFalse(off.isFinishing());
        confirm(button, R.id.button_dialog_no); // 确认注销
        awaitToast("注销成功");
        assertEquals("", SharedPreferencesUtils.get("token", ""));
        nextStarted(off, LoginOrRegisterActivity.class);
        assertTrue(off.isFinishing());
        // Logging in again returns the server's not-registered message, which shows the account is
        // gone.
        assertEquals("该手机号未注册", login("13800000003", "654321").getString("msg"));
    }

    /**
     * Clicks the button, takes the newest dialog it raised, presses the given choice and checks
     * that the dialog closed.
     */
    private static void confirm(View button, int choice) {
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A second sign-in attempt, straight to the server. */
    private static JSONObject login(String phone, String password) throws Exception {
        // Sends the same JSON password login as signIn, with type 1, but returns the parsed reply
        // and stores nothing; callers read status or msg from it.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.learning.example/user/loginByPassword").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("phone", phone).put("password", password).put("type", 1).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Tapping the photo album entry leaves the scan screen open; only back closes it.
     */
    @Test
    public void scanScreenClosesOnBack() {
        ScanActivity scan = start(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class));
        scan.findViewById(R.id.tv_sacn_photo_album).performClick();
        assertFalse(scan.isFinishing());
        scan.findViewById(R.id.rl_scan_back).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void networkUtilReportsTheActiveNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active Wi-Fi network that is connected gives connected and NETTYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isNetworkConnected(app));
        assertEquals(NetworkUtil.NETTYPE_WIFI, NetworkUtil.getNetworkType(app));

        // An active mobile network that is still connecting counts as connected. With no extra
        // info its type is 0; the extra info "CMNET" maps to NETTYPE_CMNET and "cmwap" to
        // NETTYPE_CMWAP.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertTrue(NetworkUtil.isNetworkConnected(app));
        assertEquals(0, NetworkUtil.getNetworkType(app));
        shadowOf(mobile).setExtraInfo("CMNET");
        assertEquals(NetworkUtil.NETTYPE_CMNET, NetworkUtil.getNetworkType(app));
        shadowOf(mobile).setExtraInfo("cmwap");
        assertEquals(NetworkUtil.NETTYPE_CMWAP, NetworkUtil.getNetworkType(app));

        // With no active network, NetworkUtil reports not connected and type 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkConnected(app));
        assertEquals(0, NetworkUtil.getNetworkType(app));
    }
}
