/*
 * Checks the My classes tab of the main screen against the test server's data, for a signed-in
 * user and for a signed-out one. Each test first stores "1" under the "yisi" preference.
 * Afterwards it finishes every activity that ActivityUtil tracks, so screens from one test are not
 * left open into the next. Tabs are switched by clicking their rows. List contents are read back
 * through JoinCourseTest's helpers, which scroll each row into view before reading its title.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Job 15: the My classes tab. */
public class AttendClassTest extends AppTestBase {

    @Before
    public void agreed() {
        SharedPreferencesUtils.put("yisi", "1");
    }

    @After
    public void clearStack() {
        ActivityUtil.getInstance().finishAll();
    }

    /**
     * Reads the reservation-number text of one row. The row must already have a view holder,
     * because a null holder would throw here.
     */
    private static String count(XRecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_class_reserve_number)).getText().toString();
    }

    @Test
    public void tabsListTheirCoursesAndARowOpensItsDetails() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = launch();
        View attend = JoinCourseTest.attend(main);
        XRecyclerView list = attend.findViewById(R.id.xr_class);
        // 未开始 sends 0, 学习中 2, 已结课 1: each shows only the courses in that state
        await(() -> JoinCourseTest.titles(list).equals(List.of("Python 数据分析直播课")));
        // The counter's suffix tells the three tabs apart: 预约 here, then 在学 and 已学 on the other
        // two.
        assertTrue(count(list, 0).endsWith("预约"));
        attend.findViewById(R.id.rl_ing_class).performClick();
        await(() -> JoinCourseTest.titles(list).equals(List.of("Java 入门直播课", "Excel 函数速成", "日语五十音直播")));
        assertTrue(count(list, 0).endsWith("在学"));
        // The clicked tab's underline view becomes visible, marking it as the current tab.
        assertEquals(View.VISIBLE, attend.findViewById(R.id.view_ing_class).getVisibility());
        attend.findViewById(R.id.rl_over_class).performClick();
        await(() -> JoinCourseTest.titles(list).equals(List.of("Java 入门录播精讲")));
        assertTrue(count(list, 0).endsWith("已学"));

        // The finished tab holds one course, so tapping row 0 must start CourseDetailsActivity
        // with that course's id, 13, as the courseid extra.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_class_item).performClick();
        assertEquals("13", nextStarted(main, CourseDetailsActivity.class).getStringExtra("courseid"));
    }

    @Test
    public void emptyTabOffersTheScannerAndFullTabPages() throws Exception {
        // logged out: the server's message, no list
        MainActivity main = launch();
        View attend = JoinCourseTest.attend(main);
        awaitToast("请先登录");
        XRecyclerView list = attend.findViewById(R.id.xr_class);
        View nothing = attend.findViewById(R.id.ll_nothing);
        // With no session the request is answered with a message only, and the adapter stays
        // empty.
        assertEquals(0, list.getAdapter().getItemCount());

        // a user with no course not yet started gets the empty panel
        signIn("13800000004", "123456");
        // Clicking the not-started tab reloads it for the new session. This user has no course in
        // that state, so the list is hidden and the empty panel shown.
        attend.findViewById(R.id.rl_no_class).performClick();
        await(() -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // its join button opens the scanner; the scanned text only brings up the tip dialog
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        JoinCourseTest.scan(main, attend.findViewById(R.id.button_join_class), "{\"type\":0,\"id\":\"QC1001\"}");
        await(() -> ShadowAlertDialog.getLatestDialog() != before);
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("确定加入该课程吗？", ((TextView) tip.findViewById(R.id.tv_tips_concent)).getText().toString());
        // Confirming closes the tip dialog at once.
        tip.findViewById(R.id.button_dialog_yes).performClick();
        assertFalse(tip.isShowing());

        // eleven courses in progress: ten, then the eleventh on load more, ten again on refresh
        attend.findViewById(R.id.rl_ing_class).performClick();
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, nothing.getVisibility());
        // page 2 fails on the network, then comes on the next load-more
        server.setOnline(false);
        // Scrolling to the end asks for page 2. With the server offline, the app logs a message
        // starting with Student错误 and the list keeps its 10 rows.
        scrollToEnd(list);
        CourseTest.awaitLog("Student错误");
        server.setOnline(true);
        scrollToEnd(list);
        await(() -> list.getAdapter().getItemCount() == 11);
        // The eleventh course sits at adapter index 10.
        await(() -> "手机摄影技巧".equals(JoinCourseTest.titles(list).get(10)));
        list.scrollToPosition(0);
        // The pull is made from the top, so the test waits until the list can no longer scroll
        // upward.
        await(() -> !list.canScrollVertically(-1));
        MainScreenTest.pull(list);
        // A refresh reloads only the first page, so the count drops from 11 back to 10.
        await(() -> list.getAdapter().getItemCount() == 10);
    }
}
