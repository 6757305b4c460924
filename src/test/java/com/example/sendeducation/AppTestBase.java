package com.example.sendeducation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server after Robolectric has set up the test (so its TLS context gets
 * Robolectric's security provider), stops it afterwards, and lets the app's HTTP callbacks run by
 * idling the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds: xUtils delivers callbacks there. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with this text was shown, plain or in ToastUtil's own view. */
    public static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text)
                || shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> {
                    TextView tv = t.getView() == null ? null : t.getView().findViewById(R.id.tv_toast);
                    return tv != null && text.contentEquals(tv.getText());
                }));
    }

    /**
     * Scrolls a list until its last row is laid out (covers that arrive re-lay it out), then lets
     * it come to rest, as a finger does before a load-more.
     */
    public static void scrollToEnd(androidx.recyclerview.widget.RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        await(() -> {
            list.scrollToPosition(last);
            shadowOf(Looper.getMainLooper()).idle();
            if (((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() < last) {
                return false;
            }
            list.onScrollStateChanged(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
            return true;
        });
    }

    /** Lets posted delays (countdowns, heartbeats) run. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts the app the way the launcher does. */
    public static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.sendeducation");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }

    /** The activity the given one started last, checked against the expected class. */
    public static Intent nextStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return next;
    }

    /**
     * Signs in as a seeded user through the server's password login and stores what the app's
     * own login and resume store (token, userid, nickname).
     */
    public static void signIn(String phone, String password) throws Exception {
        JSONObject body = new JSONObject().put("phone", phone).put("password", password).put("type", 1);
        JSONObject login = post("https://api.learning.example/user/loginByPassword", body.toString(), null);
        String token = login.getJSONObject("data").getString("user_token");
        SharedPreferencesUtils.put("token", token);
        JSONObject info = post("https://api.example/user/getUserInfo", "type=1", token).getJSONObject("data");
        SharedPreferencesUtils.put("userid", info.getString("user_id"));
        SharedPreferencesUtils.put("nickname", info.getString("user_name"));
    }

    private static JSONObject post(String url, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("ACCESSTOKEN", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
