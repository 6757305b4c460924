/*
 * Covers rating a course on ScoreActivity and reading the result on EvaluateActivity; both screens
 * are opened with a courseid extra. Ratings go through the rate helper, which returns only once
 * the score screen is finishing, so each submission is done before the comments are read. The
 * tests compare tab counters, row counts and the drawable resource each star or row image was
 * created from. They also check paging while the server is briefly taken offline.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.Course.EvaluateActivity;
import com.example.sendeducation.Activity.Course.ScoreActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13 and 14: rating a course and reading its comments. */
public class CourseCommentsTest extends AppTestBase {

    /**
     * Builds an intent carrying only the courseid extra that the score and evaluate screens are
     * given here.
     */
    private static Intent to(Class<?> screen, String courseId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("courseid", courseId);
    }

    /**
     * Identifies a view's background by the resource id Robolectric recorded when it created it.
     * This is how yellow and grey stars are told apart.
     */
    private static int drawn(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String label(EvaluateActivity e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    /**
     * A view holder exists only for a laid-out position, so the list is scrolled there and the
     * test waits for the holder before returning its view.
     */
    private static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        await(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Clicks one star, types the text, submits, and waits until the score screen is finishing
     * before returning.
     */
    private static void rate(ScoreActivity score, int star, String text) {
        score.findViewById(star).performClick();
        ((EditText) score.findViewById(R.id.ed_score_evaluate)).setText(text);
        score.findViewById(R.id.button_sure_score).performClick();
        await(score::isFinishing);
    }

    @Test
    public void ratingNeedsStarsAndTextThenShowsUnderItsTab() throws Exception {
        signIn("13800000001", "123456");
        CourseDetailsActivity details = start(CourseDetailsActivity.class, to(CourseDetailsActivity.class, "2"));
        details.findViewById(R.id.tv_course_details_score).performClick();
        ScoreActivity score = start(ScoreActivity.class, nextStarted(details, ScoreActivity.class));
        // Submitting with no star chosen is refused with 请选择评分, before the text is checked at all.
        score.findViewById(R.id.button_sure_score).performClick();
        awaitToast("请选择评分");
        // Clicking five and then two leaves a two-star choice: star two is yellow and star three
        // grey. A later click therefore replaces the earlier one rather than adding to it.
        score.findViewById(R.id.iv_star_five).performClick();
        score.findViewById(R.id.iv_star_two).performClick();
        assertEquals(R.mipmap.yellow_star_icon, drawn(score.findViewById(R.id.iv_star_two)));
        assertEquals(R.mipmap.gary_star_icon, drawn(score.findViewById(R.id.iv_star_three)));
        // With stars chosen but no text, the refusal moves on to 请输入评论.
        score.findViewById(R.id.button_sure_score).performClick();
        awaitToast("请输入评论");
        rate(score, R.id.iv_star_two, "例子再多一些就好了");
        awaitToast("评价已提交");

        details.findViewById(R.id.tv_course_details_evaluate).performClick();
        EvaluateActivity evaluate = start(EvaluateActivity.class, nextStarted(details, EvaluateActivity.class));
        XRecyclerView list = evaluate.findViewById(R.id.xr_evaluate);
        // The counters come from the server. The total of 3 includes the new two-star rating,
        // which falls under 中评 and makes that count 2, as the middle tab shows below.
        await(() -> "所有评价(3)".equals(label(evaluate, R.id.tv_all_evaluate)) && list.getAdapter().getItemCount() == 3);
        assertEquals("好评(1)", label(evaluate, R.id.tv_good_evaluate));
        assertEquals("中评(2)", label(evaluate, R.id.tv_middle_evaluate));
        // The signed-in user's new comment comes first, with the two-star image on its row.
        View mine = row(list, 0);
        assertEquals("李明", ((TextView) mine.findViewById(R.id.tv_evaluate_item_name)).getText().toString());
        assertEquals(R.mipmap.two_star_icon, drawn(mine.findViewById(R.id.iv_evaluate_item_star)));
        evaluate.findViewById(R.id.rl_good_evaluate).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, evaluate.findViewById(R.id.view_good_evaluate).getVisibility());
        evaluate.findViewById(R.id.rl_middle_evaluate).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("例子再多一些就好了", ((TextView) row(list, 0).findViewById(R.id.tv_evaluate_item_connect)).getText().toString());
    }

    @Test
    public void commentsPageByTotalAndAnEmptyCourseSaysSo() throws Exception {
        signIn("13800000001", "123456");
        // Five more five-star ratings for course 1 bring its total to 11, one more than a first
        // page of 10 rows.
        for (int i = 1; i <= 5; i++) {
            rate(start(ScoreActivity.class, to(ScoreActivity.class, "1")), R.id.iv_star_five, "第" + i + "遍学完");
        }
        EvaluateActivity evaluate = start(EvaluateActivity.class, to(EvaluateActivity.class, "1"));
        XRecyclerView list = evaluate.findViewById(R.id.xr_evaluate);
        await(() -> "所有评价(11)".equals(label(evaluate, R.id.tv_all_evaluate)) && list.getAdapter().getItemCount() == 10);
        // page 2 fails on the network, then comes on the next load-more
        server.setOnline(false);
        scrollToEnd(list);
        CourseTest.awaitLog("CommentList错误");
        server.setOnline(true);
        scrollToEnd(list);
        await(() -> list.getAdapter().getItemCount() == 11);
        // One more load-more once all 11 are shown must add nothing. The count is checked only
        // after a further wait, so that a stray request could have landed first.
        scrollToEnd(list);
        await(() -> true);
        assertEquals(11, list.getAdapter().getItemCount());

        // Course 3 has no comments: the empty notice shows, the counter reads 0 and the list is
        // hidden.
        EvaluateActivity empty = start(EvaluateActivity.class, to(EvaluateActivity.class, "3"));
        await(() -> empty.findViewById(R.id.tv_evaluate_nothing).getVisibility() == View.VISIBLE
                && "所有评价(0)".equals(label(empty, R.id.tv_all_evaluate)));
        assertEquals(View.GONE, empty.findViewById(R.id.xr_evaluate).getVisibility());
    }
}
