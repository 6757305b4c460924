/*
 * Drives the course browser (CourseActivity) and the course details screen against the test
 * server. It checks what each list shows after changes of category, subcategory, live or recorded
 * tab, and page. Lists are compared row by row through awaitTitles, which uses SearchTest's row
 * and text helpers. Started screens are read from the intents the activity recorded. Failed
 * requests are seen through the messages the app logs under the SendEducation tag, and every
 * activity ActivityUtil tracks is finished after each test.
 */
package com.example.sendeducation;

import static com.example.sendeducation.SearchTest.row;
import static com.example.sendeducation.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Activity.Course.CourseActivity;
import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.Course.EvaluateActivity;
import com.example.sendeducation.Activity.Course.LiveActivity;
import com.example.sendeducation.Activity.Course.ScoreActivity;
import com.example.sendeducation.Activity.Home.SearchActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 9 and 10: the course browser and course details. */
public class CourseTest extends AppTestBase {

    @After
    public void finishScreens() {
        ActivityUtil.getInstance().finishAll();
    }

    /** Waits until the list shows exactly these titles (the text view id of its rows). */
    private static void awaitTitles(RecyclerView list, int id, String... titles) {
        await(() -> list.getAdapter().getItemCount() == titles.length);
        for (int i = 0; i < titles.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int pos = i;
            await(() -> titles[pos].equals(text(list, pos, id)));
        }
    }

    @Test
    public void browserFiltersByCategoryAndTabAndOpensCourses() {
        MainActivity main = launch();
        main.findViewById(R.id.rl_course).performClick();
        CourseActivity browser = start(CourseActivity.class, nextStarted(main, CourseActivity.class));
        RecyclerView types = browser.findViewById(R.id.xr_type), subs = browser.findViewById(R.id.rv_horizontal_type),
                courses = browser.findViewById(R.id.xr_course_details);
        // On opening, the first category is selected, its subcategories are listed, and the live
        // tab of 编程开发 loads its first 10 courses.
        awaitTitles(types, R.id.tv_type_name, "职业技能", "语言学习", "兴趣爱好");
        awaitTitles(subs, R.id.tv_horizontal_type_name, "编程开发", "办公软件", "设计创意");
        await(() -> courses.getAdapter().getItemCount() == 10); // live 编程开发: 12 in all
        // Scrolling to the end loads page 2, so the count goes from 10 to 12; the last course is
        // at index 11.
        scrollToEnd(courses);
        await(() -> courses.getAdapter().getItemCount() == 12);
        assertEquals("微信小程序开发直播课", text(courses, 11, R.id.tv_course_name));

        // Switching to the recorded tab keeps the category and subcategory and reloads the list,
        // which then holds a single course.
        browser.findViewById(R.id.rl_vedio_course).performClick();
        awaitTitles(courses, R.id.tv_course_name, "Java 入门录播精讲");
        assertEquals(View.VISIBLE, browser.findViewById(R.id.view_vedio_course).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.view_live_course).getVisibility());
        // Choosing subcategory 1, 办公软件, reloads the recorded courses for it alone.
        row(subs, 1).findViewById(R.id.tv_horizontal_type_name).performClick();
        awaitTitles(courses, R.id.tv_course_name, "Excel 函数速成");
        // Choosing category 1 replaces the subcategory row with that category's own entries and
        // reloads the courses under its first entry, 英语.
        row(types, 1).findViewById(R.id.rl_type_item).performClick();
        awaitTitles(subs, R.id.tv_horizontal_type_name, "英语", "日语");
        awaitTitles(courses, R.id.tv_course_name, "新概念英语第一册", "英语口语每日练");
        browser.findViewById(R.id.rl_live_course).performClick();
        awaitTitles(courses, R.id.tv_course_name, "雅思听力直播");

        View sort = browser.findViewById(R.id.ll_sort_select), price = browser.findViewById(R.id.ll_price_select);
        // The sort and price panels exclude each other: opening price hides sort, and clicking
        // price again closes it.
        browser.findViewById(R.id.ll_select_synthesize).performClick();
        assertEquals(View.VISIBLE, sort.getVisibility());
        browser.findViewById(R.id.ll_select_price).performClick();
        assertEquals(View.GONE, sort.getVisibility());
        assertEquals(View.VISIBLE, price.getVisibility());
        browser.findViewById(R.id.ll_select_price).performClick();
        assertEquals(View.GONE, price.getVisibility());

        browser.findViewById(R.id.tv_course_search_course).performClick();
        nextStarted(browser, SearchActivity.class);
        // Row 0 of the live 英语 list is 雅思听力直播, whose id 19 must be passed as courseid.
        row(courses, 0).findViewById(R.id.rl_course_details_item).performClick();
        assertEquals("19", nextStarted(browser, CourseDetailsActivity.class).getStringExtra("courseid"));
    }

    /** Waits until the app has logged this text, as it logs a failed request. */
    static void awaitLog(String text) {
        await(() -> ShadowLog.getLogsForTag("SendEducation").stream().anyMatch(l -> l.msg.startsWith(text)));
    }

    @Test
    public void browserPagesOnAfterAFailedPageAndAfterATabSwitchDuringALoad() {
        CourseActivity browser = start(CourseActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class));
        RecyclerView courses = browser.findViewById(R.id.xr_course_details);
        await(() -> courses.getAdapter().getItemCount() == 10); // live 编程开发: 12 in all
        // the recorded tab is chosen while page 2 of the live one is on its way
        scrollToEnd(courses);
        browser.findViewById(R.id.rl_vedio_course).performClick();
        awaitTitles(courses, R.id.tv_course_name, "Java 入门录播精讲");
        // Back on the live tab, the list starts over from a fresh first page of 10.
        browser.findViewById(R.id.rl_live_course).performClick();
        await(() -> courses.getAdapter().getItemCount() == 10);
        // page 2 fails on the network, then comes on the next load-more
        server.setOnline(false);
        scrollToEnd(courses);
        awaitLog("CourseList错误");
        server.setOnline(true);
        scrollToEnd(courses);
        // The retry after the failure brings the count to 12, so the failed page was not counted
        // as loaded.
        await(() -> courses.getAdapter().getItemCount() == 12);
        assertEquals("微信小程序开发直播课", text(courses, 11, R.id.tv_course_name));
    }

    @Test
    public void detailsJoinFreeOpenSectionsCommentsAndRating() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = launch();
        // The Home fragment is found by its tag, and the course grid is taken from its view.
        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("Home").getView().findViewById(R.id.xr_home_course);
        await(() -> grid.getAdapter().getItemCount() == 10);
        // Row 2 of the home grid opens course 3, Android 开发实战直播课.
        row(grid, 2).findViewById(R.id.rl_home_item).performClick();
        CourseDetailsActivity details = start(CourseDetailsActivity.class, nextStarted(main, CourseDetailsActivity.class));
        TextView title = details.findViewById(R.id.tv_course_details_title);
        await(() -> "Android 开发实战直播课".contentEquals(title.getText()));
        RecyclerView sections = details.findViewById(R.id.xr_course_details_section);
        awaitTitles(sections, R.id.tv_course_list_name, "第1讲 Android 开发实战导论", "第2讲 Android 开发实战要点");

        View join = details.findViewById(R.id.button_course_details_join);
        assertEquals(View.VISIBLE, join.getVisibility());
        // The first join succeeds. The second is answered by the server as already joined, so the
        // button stays visible and the server holds the state.
        join.performClick();
        awaitToast("加入课程成功");
        join.performClick();
        awaitToast("您已加入该课程");

        // Tapping section row 1 must pass its index 1 as pos, the section id 17, live true, the
        // section's video URL and prais 0.
        row(sections, 1).findViewById(R.id.rl_course_list_item).performClick();
        Intent lesson = awaitStarted(details, LiveActivity.class);
        assertEquals("3", lesson.getStringExtra("courseid"));
        assertEquals("17", lesson.getStringExtra("sectionId"));
        assertEquals(1, lesson.getIntExtra("pos", -1));
        assertEquals(true, lesson.getBooleanExtra("live", false));
        assertEquals("https://api.example/upload/video/section17.mp4", lesson.getStringExtra("url"));
        assertEquals(0, lesson.getIntExtra("prais", -1));

        details.findViewById(R.id.tv_course_details_evaluate).performClick();
        assertEquals("3", nextStarted(details, EvaluateActivity.class).getStringExtra("courseid"));
        details.findViewById(R.id.tv_course_details_score).performClick();
        assertEquals("3", nextStarted(details, ScoreActivity.class).getStringExtra("courseid"));
    }

    /** The activity the screen starts once a request's answer has come (other starts are passed over). */
    private static Intent awaitStarted(Activity from, Class<?> expected) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && expected.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    @Test
    public void detailsPageSectionsByTotalKeepPraiseAndEndAReplacedSession() throws Exception {
        signIn("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class).putExtra("courseid", "1");
        CourseDetailsActivity details = start(CourseDetailsActivity.class, intent);
        RecyclerView sections = details.findViewById(R.id.xr_course_details_section);
        await(() -> sections.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, details.findViewById(R.id.button_course_details_join).getVisibility()); // not a public course
        // Course 1 has 12 sections: 10 on the first page and 2 more after scrolling to the end.
        scrollToEnd(sections);
        await(() -> sections.getAdapter().getItemCount() == 12);
        row(sections, 1).findViewById(R.id.rl_course_list_item).performClick();
        Intent lesson = awaitStarted(details, LiveActivity.class);
        assertEquals("2", lesson.getStringExtra("sectionId"));
        // Here prais is 1, where course 3's section 17 came with 0, so the extra follows the
        // section's praise state for this user.
        assertEquals(1, lesson.getIntExtra("prais", 0));

        // Signing in again and then writing the first token back leaves a token the server has
        // since replaced. Reopening details with it must log the user out, as
        // SearchTest.assertLoggedOut checks.
        String first = (String) SharedPreferencesUtils.get("token", "");
        signIn("13800000001", "123456");
        SharedPreferencesUtils.put("token", first);
        SearchTest.assertLoggedOut(start(CourseDetailsActivity.class, intent));
    }
}
