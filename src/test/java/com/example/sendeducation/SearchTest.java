/*
 * Covers the search screen reached from the Home tab and the full results screen it links to. A
 * search fills the keyword field and taps the button. Results come back in three preview lists,
 * for courses, live lessons and recorded lessons, and row, text and shown read them after
 * scrolling a position into view. Lesson rows open LiveActivity with extras checked by
 * assertLesson, course rows open CourseDetailsActivity, and see-more buttons open
 * SearchResultActivity with the keyword and a type of 0, 1 or 2.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.Course.LiveActivity;
import com.example.sendeducation.Activity.Home.SearchActivity;
import com.example.sendeducation.Activity.Home.SearchResultActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 and 8: search with its previews, and the full search results. */
public class SearchTest extends AppTestBase {

    @After
    public void finishScreens() {
        ActivityUtil.getInstance().finishAll();
    }

    /** Opens search from the Home tab's search box, as a user does. */
    private static SearchActivity openSearch() {
        MainActivity main = launch();
        // The search box on the Home fragment opens SearchActivity, which is then built from that
        // intent.
        main.getSupportFragmentManager().findFragmentByTag("Home").getView().findViewById(R.id.tv_home_search_course).performClick();
        return start(SearchActivity.class, nextStarted(main, SearchActivity.class));
    }

    /**
     * Sets the keyword and presses search; results arrive later, so callers wait on the lists.
     */
    static void search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.ed_search_content)).setText(keyword);
        search.findViewById(R.id.button_search).performClick();
    }

    static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        await(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(RecyclerView list, int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    /**
     * Returns a View visibility constant such as View.GONE for the given view in the row.
     */
    private static int shown(RecyclerView list, int pos, int id) {
        return row(list, pos).findViewById(id).getVisibility();
    }

    private static void assertLesson(Intent lesson, String courseid, String sectionId, boolean live) {
        assertEquals(courseid, lesson.getStringExtra("courseid"));
        assertEquals(sectionId, lesson.getStringExtra("sectionId"));
        // The default is !live, so a missing extra fails whichever value is expected.
        assertEquals(live, lesson.getBooleanExtra("live", !live));
        assertEquals("https://api.example/upload/video/section" + sectionId + ".mp4", lesson.getStringExtra("url"));
    }

    @Test
    public void searchByHotKeywordAndButtonShowsPreviewsThatOpenLessonsAndMore() {
        SearchActivity search = openSearch();
        XRecyclerView hot = search.findViewById(R.id.xr_hot_search), courses = search.findViewById(R.id.xr_search_course),
                live = search.findViewById(R.id.xr_search_live), video = search.findViewById(R.id.xr_search_vedio);
        // Six hot keywords are listed before any search.
        await(() -> hot.getAdapter().getItemCount() == 6);
        // An empty keyword only shows a toast, and the hot list stays up.
        search.findViewById(R.id.button_search).performClick();
        awaitToast("搜索内容不能为空");
        assertEquals(View.VISIBLE, hot.getVisibility());

        row(hot, 0).findViewById(R.id.rl_hotkey_item).performClick(); // "Java"
        assertEquals("Java", ((EditText) search.findViewById(R.id.ed_search_content)).getText().toString());
        // A hot keyword fills the field and runs the search, which hides the hot list.
        assertEquals(View.GONE, hot.getVisibility());
        await(() -> courses.getAdapter().getItemCount() == 2 && live.getAdapter().getItemCount() == 2 && video.getAdapter().getItemCount() == 2);
        assertEquals("Java 入门直播课", text(courses, 0, R.id.tv_course_search_name));
        assertEquals("第1讲 JavaScript 进阶导论", text(live, 0, R.id.tv_section_search_name));
        assertEquals("第1讲 Java 入门录播精讲导论", text(video, 0, R.id.tv_section_search_name));

        // Live row 1 opens course 5, section 22 as live; recorded row 0 below opens course 13,
        // section 41 as not live.
        row(live, 1).findViewById(R.id.rl_course_seacher_item).performClick();
        assertLesson(nextStarted(search, LiveActivity.class), "5", "22", true);
        row(video, 0).findViewById(R.id.rl_course_seacher_item).performClick();
        assertLesson(nextStarted(search, LiveActivity.class), "13", "41", false);
        row(courses, 1).findViewById(R.id.rl_course_seacher_item).performClick();
        assertEquals("5", nextStarted(search, CourseDetailsActivity.class).getStringExtra("courseid"));

        // A keyword with no matches hides all three preview lists.
        search(search, "书法");
        await(() -> courses.getVisibility() == View.GONE && live.getVisibility() == View.GONE && video.getVisibility() == View.GONE);
    }

    @Test
    public void previewsHeadWithTheCountAndEndWithSeeMoreWhileTheTotalIsLarger() {
        SearchActivity search = openSearch();
        XRecyclerView courses = search.findViewById(R.id.xr_search_course), live = search.findViewById(R.id.xr_search_live),
                video = search.findViewById(R.id.xr_search_vedio);
        search(search, "Java");
        await(() -> courses.getAdapter().getItemCount() == 2 && live.getAdapter().getItemCount() == 2);
        // The count header sits on row 0 only and gives the full total, here 3, while the preview
        // holds 2.
        assertEquals("共找到3个相关内容", text(courses, 0, R.id.tv_course_number));
        assertEquals(View.GONE, shown(courses, 1, R.id.rl_course_head));
        // See-more shows on the last preview row only, and only while the total exceeds the rows
        // shown.
        assertEquals(View.GONE, shown(courses, 0, R.id.button_more_check_course));
        assertEquals(View.VISIBLE, shown(courses, 1, R.id.button_more_check_course)); // 2 of 3
        row(courses, 1).findViewById(R.id.button_more_check_course).performClick();
        Intent more = nextStarted(search, SearchResultActivity.class);
        assertEquals("Java", more.getStringExtra("keyword"));
        // Type 0 marks courses; 1 marks live and 2 recorded, as the checks below show.
        assertEquals(0, more.getIntExtra("type", -1));
        assertEquals(View.GONE, shown(live, 1, R.id.button_more_check_section)); // 2 of 2

        search(search, "讲");
        // This keyword matches 1 course, 49 live and 23 recorded lessons, and each preview caps at
        // what it shows.
        await(() -> courses.getAdapter().getItemCount() == 1 && live.getAdapter().getItemCount() == 3 && video.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, shown(courses, 0, R.id.button_more_check_course)); // 1 of 1
        assertEquals("共找到49个相关内容", text(live, 0, R.id.tv_section_search_number));
        assertEquals("共找到23个相关内容", text(video, 0, R.id.tv_section_search_number));
        assertEquals(View.GONE, shown(video, 2, R.id.rl_section_search_head));
        assertEquals(View.GONE, shown(video, 1, R.id.button_more_check_section));
        assertEquals(View.VISIBLE, shown(video, 2, R.id.button_more_check_section));
        assertEquals(View.VISIBLE, shown(live, 2, R.id.button_more_check_section));
        // Each lesson list labels its see-more button for its own kind.
        assertEquals("查看更多直播", text(live, 2, R.id.button_more_check_section));
        row(live, 2).findViewById(R.id.button_more_check_section).performClick();
        assertEquals(1, nextStarted(search, SearchResultActivity.class).getIntExtra("type", -1));
        assertEquals("查看更多录播", text(video, 2, R.id.button_more_check_section));
        row(video, 2).findViewById(R.id.button_more_check_section).performClick();
        more = nextStarted(search, SearchResultActivity.class);
        assertEquals(2, more.getIntExtra("type", -1));
        assertEquals("讲", more.getStringExtra("keyword"));
    }

    /** The see-more intent of a preview list after a search. */
    private static Intent seeMore(SearchActivity search, String keyword, int listId, int buttonId) {
        search(search, keyword);
        RecyclerView list = search.findViewById(listId);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        // The see-more button sits on the last preview row, so that row is the one tapped.
        row(list, list.getAdapter().getItemCount() - 1).findViewById(buttonId).performClick();
        return nextStarted(search, SearchResultActivity.class);
    }

    @Test
    public void resultsPageByTotalRefreshAndOpenCoursesAndLessons() {
        SearchActivity search = openSearch();
        SearchResultActivity courses = start(SearchResultActivity.class, seeMore(search, "直播", R.id.xr_search_course, R.id.button_more_check_course));
        XRecyclerView list = courses.findViewById(R.id.xr_course);
        assertEquals("课程", ((TextView) courses.findViewById(R.id.tv_search_result_name)).getText().toString());
        await(() -> list.getAdapter().getItemCount() == 10);
        // Rows on the results page carry no count header.
        assertEquals(View.GONE, shown(list, 0, R.id.rl_course_head));
        scrollToEnd(list);
        // Courses total 16, so page 2 adds 6.
        await(() -> list.getAdapter().getItemCount() == 16);
        row(list, 15).findViewById(R.id.rl_course_seacher_item).performClick();
        // The last course row opens course "23".
        assertEquals("23", nextStarted(courses, CourseDetailsActivity.class).getStringExtra("courseid"));

        SearchResultActivity video = start(SearchResultActivity.class, seeMore(search, "讲", R.id.xr_search_vedio, R.id.button_more_check_section));
        XRecyclerView videos = video.findViewById(R.id.xr_video);
        assertEquals("录播", ((TextView) video.findViewById(R.id.tv_search_result_name)).getText().toString());
        await(() -> videos.getAdapter().getItemCount() == 10);
        scrollToEnd(videos);
        await(() -> videos.getAdapter().getItemCount() == 20);
        // page 3 fails on the network, then comes on the next load-more
        server.setOnline(false);
        // This page is requested while offline and logged as "SectionSearch错误"; the next load-more
        // asks for page 3 again and brings the list to its total of 23.
        scrollToEnd(videos);
        CourseTest.awaitLog("SectionSearch错误");
        server.setOnline(true);
        scrollToEnd(videos);
        await(() -> videos.getAdapter().getItemCount() == 23);
        // The last row on the results page has no see-more button.
        assertEquals(View.GONE, shown(videos, 22, R.id.button_more_check_section));
        scrollToEnd(videos); // 23 is the total: nothing more to load
        // Scrolling back to row 0 puts the list at its top, so the drag below counts as a
        // pull-to-refresh.
        row(videos, 0);
        MainScreenTest.pull(videos);
        // The refresh returns the list to one page of 10, and a load-more brings it back to 20.
        await(() -> videos.getAdapter().getItemCount() == 10);
        scrollToEnd(videos);
        await(() -> videos.getAdapter().getItemCount() == 20);
        row(videos, 19).findViewById(R.id.rl_course_seacher_item).performClick();
        // Recorded row 19 opens course 24, section 69, not live.
        assertLesson(nextStarted(video, LiveActivity.class), "24", "69", false);

        SearchResultActivity live = start(SearchResultActivity.class, seeMore(search, "讲", R.id.xr_search_live, R.id.button_more_check_section));
        XRecyclerView lives = live.findViewById(R.id.xr_live);
        assertEquals("直播", ((TextView) live.findViewById(R.id.tv_search_result_name)).getText().toString());
        await(() -> lives.getAdapter().getItemCount() == 10);
        scrollToEnd(lives);
        await(() -> lives.getAdapter().getItemCount() == 20);
        // On live results the back-look button of row 12 opens course 2, section 13 as live.
        row(lives, 12).findViewById(R.id.button_back_look).performClick();
        assertLesson(nextStarted(live, LiveActivity.class), "2", "13", true);
    }

    @Test
    public void aReplacedTokenEndsTheSessionOnSearch() throws Exception {
        // A second sign-in replaces the first token, which is then written back as stale.
        signIn("13800000001", "123456");
        String first = (String) SharedPreferencesUtils.get("token", "");
        signIn("13800000001", "123456");
        SharedPreferencesUtils.put("token", first);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity search = start(SearchActivity.class, intent);
        search(search, "Java");
        assertLoggedOut(search);

        // assertLoggedOut cleared the token, so the stale one is written back before the results
        // screen is tried.
        SharedPreferencesUtils.put("token", first);
        intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "Java").putExtra("type", 1);
        assertLoggedOut(start(SearchResultActivity.class, intent));
    }

    static void assertLoggedOut(Activity screen) {
        // The screen finishes itself once a request is rejected, and the stored token is emptied.
        await(() -> screen.isFinishing());
        assertEquals("", SharedPreferencesUtils.get("token", ""));
        nextStarted(screen, LoginOrRegisterActivity.class);
        // getNextStartedActivity removes each intent it returns, so the loop ends once no started
        // screen is left.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // each failed request of the screen opens the login screen
        }
    }
}
