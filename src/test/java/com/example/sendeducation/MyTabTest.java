/*
 * Exercises the My tab of MainActivity: the logged-in and logged-out panels, session loss when the
 * stored token is stale or unknown, avatar changes from the album and the camera, and the messages
 * screen it opens. Tests sign in, open the tab with openMyTab, then act on views of the fragment
 * tagged "My". Avatar checks go past the UI: icon asks the test server for the user's stored
 * avatar address, and read downloads raw bytes over HttpURLConnection, so an upload can be
 * compared byte for byte with the file picked.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Activity.Me.EditNameActivity;
import com.example.sendeducation.Activity.Me.EditPassWordActivity;
import com.example.sendeducation.Activity.Me.MsgActivity;
import com.example.sendeducation.Activity.Me.SettingActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 16, 17 and 27: the My tab, changing the avatar, and the messages screen it opens. */
public class MyTabTest extends AppTestBase {

    @After
    public void closeScreens() {
        // Finishes the activities held by ActivityUtil after each test, since the tests here
        // launch several screens each.
        ActivityUtil.getInstance().finishAll();
    }

    /**
     * Each call launches a new MainActivity. The wait covers the My fragment being added only
     * after the click.
     */
    private static MainActivity openMyTab() {
        MainActivity main = launch();
        main.findViewById(R.id.rl_my).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("My") != null);
        return main;
    }

    private static View my(MainActivity main) {
        // Throws NullPointerException if the My fragment has not been added yet.
        return main.getSupportFragmentManager().findFragmentByTag("My").getView();
    }

    @Test
    public void panelsFollowTheLoginAndRowsOpenTheirScreens() throws Exception {
        // No sign-in has happened yet, so the logged-out panel shows and its button leads to
        // login.
        MainActivity out = openMyTab();
        View loggedOut = my(out);
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.rl_no_login).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.rl_login).getVisibility());
        loggedOut.findViewById(R.id.tv_login_or_register).performClick();
        nextStarted(out, LoginOrRegisterActivity.class);

        signIn("13800000001", "123456");
        // After the sign-in a fresh MainActivity is launched, so the tab reads the profile from
        // scratch.
        MainActivity main = openMyTab();
        View my = my(main);
        TextView name = my.findViewById(R.id.tv_edit_user_name);
        await(() -> "李明".contentEquals(name.getText()));
        assertEquals(View.GONE, my.findViewById(R.id.rl_no_login).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.rl_login).getVisibility());
        ImageView head = my.findViewById(R.id.iv_my_head);
        // The avatar image loads after the profile, so the test waits for a drawable.
        await(() -> head.getDrawable() != null);
        my.findViewById(R.id.iv_setting).performClick();
        nextStarted(main, SettingActivity.class);
        my.findViewById(R.id.iv_msg).performClick();
        nextStarted(main, MsgActivity.class);
        my.findViewById(R.id.rl_edit_name).performClick();
        nextStarted(main, EditNameActivity.class);
        my.findViewById(R.id.rl_edit_password).performClick();
        nextStarted(main, EditPassWordActivity.class);
    }

    @Test
    public void replacedOrUnknownTokenEndsTheSession() throws Exception {
        signIn("13800000001", "123456");
        String first = (String) SharedPreferencesUtils.get("token", "");
        // Two sign-ins of one account yield two tokens; writing the first back makes the app
        // present a token the server has replaced.
        signIn("13800000001", "123456"); // a login elsewhere replaces the first token
        SharedPreferencesUtils.put("token", first);
        MainActivity main = openMyTab();
        // The app clears the stored token, opens the login screen and finishes MainActivity.
        await(() -> "".equals(SharedPreferencesUtils.get("token", "")));
        nextStarted(main, LoginOrRegisterActivity.class);
        assertTrue(main.isFinishing());

        // A token the server never issued leads to a toast and the same logout.
        SharedPreferencesUtils.put("token", "no-such-token");
        MainActivity again = openMyTab();
        awaitToast("登录失效请重新登录");
        assertEquals("", SharedPreferencesUtils.get("token", ""));
        nextStarted(again, LoginOrRegisterActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void avatarFromAlbumAndCameraIsUploadedAndSaved() throws Exception {
        // Marks external storage as mounted so the camera path can write into getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("13800000003", "654321");
        String token = (String) SharedPreferencesUtils.get("token", "");
        MainActivity main = openMyTab();
        ImageView head = my(main).findViewById(R.id.iv_my_head);
        await(() -> "赵磊".contentEquals(((TextView) my(main).findViewById(R.id.tv_edit_user_name)).getText()));
        // This account starts with no avatar, so the head image is empty before any upload.
        assertNull(head.getDrawable());

        // album: the picker returns nothing the first time (nothing is uploaded), then a file
        File png = new File(main.getCacheDir(), "pick.png");
        // Files.copy throws if the target already exists; the fixture is copied to a path the app
        // can open.
        Files.copy(Paths.get("stubs/data/upload/cover1.png"), png.toPath());
        AlertDialog photo = choose(main, R.id.tv_select_photo);
        // An empty path returns from the picker with no image; the photo dialog is still the
        // latest, so no new dialog or upload followed.
        pick(main, "");
        assertSame(photo, ShadowAlertDialog.getLatestDialog());
        choose(main, R.id.tv_select_photo);
        pick(main, png.getPath());
        // The server's avatar address switches to a .png once the upload lands.
        await(() -> icon(token).endsWith(".png"));
        // A null form and token make read a plain GET, and the served bytes must equal the picked
        // file.
        assertArrayEquals(Files.readAllBytes(png.toPath()), read(icon(token), null, null));
        await(() -> head.getDrawable() != null);

        // an upload lost to the network saves nothing, though the network is back before its end
        String kept = icon(token);
        server.setOnline(false);
        choose(main, R.id.tv_select_photo);
        pick(main, png.getPath());
        // The server stays offline for a second so the upload started above meets it down.
        Thread.sleep(1000);
        server.setOnline(true);
        CourseTest.awaitLog("UpImage错误");
        // A further second of wall time lets any late save surface before the address is compared
        // with the one kept.
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(kept, icon(token));

        // camera: the shot is saved inside the app's external files folder and uploaded
        choose(main, R.id.tv_photo);
        // Choosing the camera starts an ACTION_IMAGE_CAPTURE activity for a result.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 40 × 40 bitmap in the "data" extra is the result the camera hands back.
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        await(() -> icon(token).endsWith(".jpeg"));
        // The filter keeps only .jpeg names; exactly one must exist, and its bytes must equal what
        // the server now serves.
        File[] saved = main.getExternalFilesDir(null).listFiles((d, n) -> n.endsWith(".jpeg"));
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), read(icon(token), null, null));

        // the next read of the profile shows the new avatar
        ImageView nextHead = my(openMyTab()).findViewById(R.id.iv_my_head);
        await(() -> nextHead.getDrawable() != null);
    }

    /** Taps the head image and one entry of the photo dialog. */
    private static AlertDialog choose(MainActivity main, int entry) {
        // Tapping the head opens the photo dialog, and picking an entry must close it.
        my(main).findViewById(R.id.iv_my_head).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(entry).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /** Runs the picker the app started with the given path typed, and hands its result back. */
    private static void pick(MainActivity main, String path) {
        // Takes the pending start-for-result, so each pick uses up the one intent the app just
        // started.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, started.intent).setup().get();
        // The picker's content view is a form whose child 0 is the path field and child 1 the
        // confirm control.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(path);
        form.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go back to MainActivity as the result of the start
        // it made.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The avatar address the server holds for the token's user. */
    private static String icon(String token) {
        try {
            // Posts the form "type=1" with the token header to the user-info endpoint and decodes
            // the reply as UTF-8.
            String info = new String(read("https://api.example/user/getUserInfo", "type=1", token), StandardCharsets.UTF_8);
            // The avatar address sits at data.user_icon in the JSON reply.
            return new JSONObject(info).getJSONObject("data").getString("user_icon");
        } catch (Exception e) {
            // Any HTTP or JSON failure fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static byte[] read(String url, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The ACCESSTOKEN header is sent only when a token is given.
        if (token != null) c.setRequestProperty("ACCESSTOKEN", token);
        if (form != null) {
            // setDoOutput turns the request into a POST with the form as its body; without a form
            // it stays a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException on an HTTP error status, which fails the caller.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void messagesPageGroupByDateAndClearPerTab() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = openMyTab();
        my(main).findViewById(R.id.iv_msg).performClick();
        // The intent MainActivity started is used to build the messages screen itself.
        MsgActivity msg = start(MsgActivity.class, nextStarted(main, MsgActivity.class));
        XRecyclerView inform = msg.findViewById(R.id.xr_inform_msg);
        XRecyclerView course = msg.findViewById(R.id.xr_course_msg);
        // Notifications come 10 to a page, and page 2 holds 2 more, giving 12.
        await(() -> inform.getAdapter().getItemCount() == 10);
        scrollToEnd(inform);
        await(() -> inform.getAdapter().getItemCount() == 12);
        // A further load-more finds no more pages, so the count stays 12.
        scrollToEnd(inform);
        await(() -> true);
        assertEquals(12, inform.getAdapter().getItemCount());

        // course tab: date groups flattened into rows, a date header only where the date changes
        msg.findViewById(R.id.rl_course_msg).performClick();
        await(() -> course.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, inform.getVisibility());
        scrollToEnd(course);
        await(() -> course.getAdapter().getItemCount() == 12);
        // Expected date header for each of the 12 rows: a date where a new date begins, null where
        // the header is hidden because the row shares the date above it.
        String[] dates = {"2024-06-12", null, "2024-06-10", null, "2024-06-08", "2024-06-06", null, null,
                "2024-06-05", null, null, "2024-06-03"};
        for (int i = 0; i < dates.length; i++) {
            View row = row(course, i);
            TextView date = row.findViewById(R.id.tv_course_date);
            // The row index in the message points at the first row whose header is wrong.
            assertEquals("row " + i, dates[i] == null ? View.GONE : View.VISIBLE, date.getVisibility());
            if (dates[i] != null) assertEquals(dates[i], date.getText().toString());
        }
        row(course, 0).findViewById(R.id.rl_course_details).performClick();
        // The first course message opens details for course "1".
        assertEquals("1", nextStarted(msg, CourseDetailsActivity.class).getStringExtra("courseid"));

        // clear empties only the shown tab
        TextView nothing = msg.findViewById(R.id.tv_msg_nothing);
        msg.findViewById(R.id.tv_clear_msg).performClick();
        await(() -> nothing.getVisibility() == View.VISIBLE);
        // Clearing the course tab leaves its list empty and shows the empty notice.
        assertEquals(0, course.getAdapter().getItemCount());
        msg.findViewById(R.id.rl_inform_msg).performClick();
        await(() -> nothing.getVisibility() == View.GONE);
        // The notifications tab returns with its first page of 10, untouched by the clear.
        assertEquals(10, inform.getAdapter().getItemCount());
        msg.findViewById(R.id.tv_clear_msg).performClick();
        await(() -> nothing.getVisibility() == View.VISIBLE);
        // Clearing the notifications too hides their list behind the empty notice.
        assertEquals(View.GONE, inform.getVisibility());
    }

    @Test
    public void messagesPageOnAfterATabSwitchDuringALoadAndAfterAFailedPage() throws Exception {
        signIn("13800000001", "123456");
        // Opens the messages screen directly, without going through MainActivity.
        MsgActivity msg = start(MsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class));
        XRecyclerView inform = msg.findViewById(R.id.xr_inform_msg);
        XRecyclerView course = msg.findViewById(R.id.xr_course_msg);
        await(() -> inform.getAdapter().getItemCount() == 10);
        // the course tab is chosen while page 2 of the notifications is on its way
        scrollToEnd(inform);
        // The tab is switched right after the load-more, so the notifications page is still on its
        // way.
        msg.findViewById(R.id.rl_course_msg).performClick();
        await(() -> course.getAdapter().getItemCount() == 10);
        // After one more second, the late notifications page must not have brought its list back
        // into view.
        long landed = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > landed);
        assertEquals(View.GONE, inform.getVisibility());
        // page 2 of the course tab fails on the network, then comes on the next load-more
        server.setOnline(false);
        scrollToEnd(course);
        // The failed course page is logged as "SysmsgMyCourse错误", and the next load-more asks for
        // it again.
        CourseTest.awaitLog("SysmsgMyCourse错误");
        server.setOnline(true);
        scrollToEnd(course);
        await(() -> course.getAdapter().getItemCount() == 12);
    }

    private static View row(XRecyclerView list, int position) {
        // Scrolls first because the holder exists only once its row is laid out.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
