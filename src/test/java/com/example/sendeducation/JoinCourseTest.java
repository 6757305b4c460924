package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 5 and 6: joining a course from Home by a scanned code or an exchange code. */
public class JoinCourseTest extends AppTestBase {

    @Before
    public void agreed() {
        SharedPreferencesUtils.put("yisi", "1");
    }

    @After
    public void clearStack() {
        ActivityUtil.getInstance().finishAll();
    }

    private static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("Home").getView();
    }

    /**
     * Taps a scan entry, lets the scanner stand-in the app started read the given text, and hands
     * its result back to the activity as Android does for startActivityForResult.
     */
    static void scan(Activity host, View entry, String content) {
        entry.performClick();
        Intent started = nextStarted(host, CaptureActivity.class);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(content);
        form.getChildAt(1).performClick();
        shadowOf(host).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Waits for a dialog newer than the given one. */
    private static AlertDialog nextDialog(AlertDialog before) {
        await(() -> ShadowAlertDialog.getLatestDialog() != before && ShadowAlertDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Opens the My classes tab; its first load is the not-started list. */
    static View attend(MainActivity main) {
        main.findViewById(R.id.rl_attend_class).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("AttendClass") != null);
        return main.getSupportFragmentManager().findFragmentByTag("AttendClass").getView();
    }

    /** The titles a My classes list shows, null for a row not laid out yet. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            await(() -> true);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            titles.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_class_name)).getText().toString());
        }
        return titles;
    }

    @Test
    public void scannedCodeOfEachTypeIsVerifiedJoinedAndShownInMyClasses() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = launch();
        View scanEntry = home(main).findViewById(R.id.ll_scan);
        // one code per type: each is known only to its own verify and join endpoints
        String[] codes = {"QC1001", "UQ2001", "MP3001", "EX4001"};
        for (int type = 0; type < 4; type++) {
            AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            scan(main, scanEntry, "{\"type\":" + type + ",\"id\":\"" + codes[type] + "\"}");
            AlertDialog confirm = nextDialog(before);
            ShadowToast.reset();
            confirm.findViewById(R.id.button_dialog_yes).performClick();
            assertFalse(confirm.isShowing());
            awaitToast("加入课程成功");
        }
        // a course already joined: the server's message, no confirm dialog
        AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        scan(main, scanEntry, "{\"type\":0,\"id\":\"QC1001\"}");
        awaitToast("您已加入该课程");
        assertEquals(last, ShadowAlertDialog.getLatestDialog());

        // My classes reads the joined courses back from the server: 15 not started, 4 and 16
        // learning, 3 finished
        View attend = attend(main);
        RecyclerView list = attend.findViewById(R.id.xr_class);
        await(() -> titles(list).contains("PPT 设计直播"));
        attend.findViewById(R.id.rl_ing_class).performClick();
        await(() -> titles(list).containsAll(List.of("前端 HTML 与 CSS直播课", "Photoshop 基础")));
        attend.findViewById(R.id.rl_over_class).performClick();
        await(() -> titles(list).contains("Android 开发实战直播课"));
    }

    @Test
    public void exchangeCodeNeedsTextThenJoinsAfterConfirm() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = launch();
        View exchange = home(main).findViewById(R.id.ll_conversion);
        exchange.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.button_sure_exchange).performClick();
        awaitToast("兑换码不能为空");
        assertFalse(dialog.isShowing());

        exchange.performClick();
        AlertDialog typed = nextDialog(dialog);
        ((EditText) typed.findViewById(R.id.ed_exchange_code)).setText("EX4002");
        typed.findViewById(R.id.button_sure_exchange).performClick();
        AlertDialog confirm = nextDialog(typed);
        // 取消 sends nothing: the code still verifies afterwards
        confirm.findViewById(R.id.button_dialog_no).performClick();
        exchange.performClick();
        AlertDialog again = nextDialog(confirm);
        ((EditText) again.findViewById(R.id.ed_exchange_code)).setText("EX4002");
        again.findViewById(R.id.button_sure_exchange).performClick();
        nextDialog(again).findViewById(R.id.button_dialog_yes).performClick();
        awaitToast("加入课程成功");

        View attend = attend(main);
        await(() -> !titles(attend.findViewById(R.id.xr_class)).isEmpty());
        attend.findViewById(R.id.rl_over_class).performClick();
        await(() -> titles(attend.findViewById(R.id.xr_class)).contains("国画山水"));
    }

    @Test
    public void invalidOrReplacedTokenLogsOutButNoTokenOnlyShowsTheMessage() throws Exception {
        String code = "{\"type\":1,\"id\":\"UQ2001\"}";
        // 10010 without a token: the server's message, nothing else
        MainActivity main = launch();
        scan(main, home(main).findViewById(R.id.ll_scan), code);
        awaitToast("请先登录");
        assertFalse(main.isFinishing());

        // 10010 with a token the server does not know: token cleared, login opens, stack closed
        SharedPreferencesUtils.put("token", "unknown-token");
        MainActivity second = launch();
        scan(second, home(second).findViewById(R.id.ll_scan), code);
        awaitToast("登录失效请重新登录");
        nextStarted(second, LoginOrRegisterActivity.class);
        assertEquals("", SharedPreferencesUtils.get("token", "x"));
        assertTrue(second.isFinishing());

        // 304 at the join: the account logged in elsewhere after the code was verified
        signIn("13800000001", "123456");
        String replaced = (String) SharedPreferencesUtils.get("token", "");
        MainActivity third = launch();
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        scan(third, home(third).findViewById(R.id.ll_scan), code);
        AlertDialog confirm = nextDialog(before);
        signIn("13800000001", "123456");
        SharedPreferencesUtils.put("token", replaced);
        confirm.findViewById(R.id.button_dialog_yes).performClick();
        await(third::isFinishing);
        nextStarted(third, LoginOrRegisterActivity.class);
        assertEquals("", SharedPreferencesUtils.get("token", "x"));
    }
}
