/*
 * Drives MainActivity under Robolectric through its home screen: start-up with a signed-in user,
 * the review-version switch, the privacy consent dialog, the banner and the paged course grid.
 * Each test launches the activity, waits on view or preference state, then checks which screen the
 * app asked to start next. home and grid find the fragment tagged "Home" and its course list.
 * firstImage finds the first shown image in the banner, and pull fakes a finger drag from the top
 * of a list; SearchTest reuses pull.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Activity.Course.CourseActivity;
import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Activity.Me.AgreementActivity;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.example.sendeducation.Utils.UrlHelp;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** Jobs 1 to 4: launch, privacy consent, banner and the home course grid. */
public class MainScreenTest extends AppTestBase {

    @After
    public void resetPassFlag() {
        // The review-version test leaves this static flag false; without the reset, later tests in
        // the same process would start with the course entries hidden.
        UrlHelp.setIspass(true);
    }

    private static View home(MainActivity main) {
        // Assumes the Home fragment was added; in an activity started on another tab it is null
        // and this throws NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag("Home").getView();
    }

    private static XRecyclerView grid(MainActivity main) {
        return home(main).findViewById(R.id.xr_home_course);
    }

    @Test
    public void launchStoresUserInfoOpensCoursesAndSelectsTabByExtra() throws Exception {
        signIn("13800000001", "123456");
        // Clearing the stored user id means the wait below succeeds only after this launch has
        // fetched and stored the profile again.
        SharedPreferencesUtils.put("userid", "");
        MainActivity main = launch();
        await(() -> "1".equals(SharedPreferencesUtils.get("userid", "")));
        assertEquals("李明", SharedPreferencesUtils.get("nickname", ""));
        assertTrue(UrlHelp.getIspass());
        // The course entry in the bottom bar opens CourseActivity.
        main.findViewById(R.id.rl_course).performClick();
        nextStarted(main, CourseActivity.class);

        // The "int" extra picks the starting tab; 2 selects My, and Home is then never added, so
        // its lookup below returns null.
        Intent toMy = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("int", 2);
        MainActivity second = Robolectric.buildActivity(MainActivity.class, toMy).setup().get();
        assertTrue(second.getSupportFragmentManager().findFragmentByTag("My").isVisible());
        assertEquals(null, second.getSupportFragmentManager().findFragmentByTag("Home"));
    }

    @Test
    public void versionUnderReviewHidesCourseEntriesAndShowsFixedRows() {
        // Declares 1.3 a version under review; the checks below show the running app is then
        // treated as under review and UrlHelp.getIspass turns false.
        server.setReviewVersions("1.3");
        MainActivity main = launch();
        // Both parts must hold: the course entry hidden and the grid already filled, since the
        // rows arrive after the switch.
        await(() -> main.findViewById(R.id.rl_course).getVisibility() == View.GONE && grid(main).getAdapter().getItemCount() > 0);
        assertFalse(UrlHelp.getIspass());
        assertEquals(View.GONE, main.findViewById(R.id.rl_attend_class).getVisibility());
        assertEquals(View.GONE, home(main).findViewById(R.id.tv_join_course).getVisibility());
        RecyclerView.ViewHolder row = grid(main).findViewHolderForAdapterPosition(0);
        // In review mode, row 0 carries this fixed title rather than a course from the paged list.
        assertEquals("购房服务", ((TextView) row.itemView.findViewById(R.id.tv_home_item_name)).getText().toString());
    }

    @Test
    public void privacyDialogShowsUntilAgreed() {
        MainActivity main = launch();
        // getLatestDialog gives the most recent dialog shown, here the privacy dialog opened on
        // launch.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_tips_concent).performClick();
        // The consent link opens the agreement screen with type 1.
        assertEquals(1, nextStarted(main, AgreementActivity.class).getIntExtra("type", 0));
        dialog.findViewById(R.id.button_dialog_yes).performClick(); // 不同意
        assertFalse(dialog.isShowing());
        // Declining closes the dialog without writing "yisi", so the next launch asks again.
        assertEquals("", SharedPreferencesUtils.get("yisi", ""));

        launch();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A different dialog object proves the second launch asked again instead of reusing the
        // first.
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.button_dialog_no).performClick(); // 同意
        assertEquals("1", SharedPreferencesUtils.get("yisi", ""));
        launch();
        // Once "yisi" is "1", no newer dialog is shown, so the latest is still the one from the
        // previous launch.
        assertTrue(ShadowAlertDialog.getLatestDialog() == again);
    }

    @Test
    public void bannerSlideOpensItsCourse() {
        MainActivity main = launch();
        View banner = home(main).findViewById(R.id.home_banner);
        // Banner images load after launch, so the click waits until one is shown.
        await(() -> firstImage(banner) != null);
        ((View) firstImage(banner).getParent() instanceof RecyclerView ? firstImage(banner) : (View) firstImage(banner).getParent()).performClick();
        // The click went to the image, or to its wrapper when that wrapper is not the RecyclerView
        // itself; either way the banner opens course details with a courseid.
        Intent details = nextStarted(main, CourseDetailsActivity.class);
        assertNotNull(details.getStringExtra("courseid"));
    }

    /**
     * Depth-first search: isShown needs the view and all its ancestors visible. Returns null when
     * nothing qualifies, which the wait above relies on before images load.
     */
    private static ImageView firstImage(View v) {
        if (v instanceof ImageView && v.isShown()) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = firstImage(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void courseGridPagesRefreshesAndKeepsNoDuplicatesOnReturn() {
        MainActivity main = launch();
        XRecyclerView grid = grid(main);
        // The first page holds 10 courses; each load-more at the end appends one page.
        await(() -> grid.getAdapter().getItemCount() == 10);
        scrollToEnd(grid);
        await(() -> grid.getAdapter().getItemCount() == 20);
        // page 3 fails on the network, then comes on the next load-more
        server.setOnline(false);
        // This load-more is sent while offline; the app logs "CourseIndex错误" and the next
        // load-more asks for page 3 again.
        scrollToEnd(grid);
        CourseTest.awaitLog("CourseIndex错误");
        server.setOnline(true);
        scrollToEnd(grid);
        // Page 3 holds 5 rows, so the list reaches 25 and stops there.
        await(() -> grid.getAdapter().getItemCount() == 25);
        // A load-more past the last page adds nothing, so the count must still be 25.
        scrollToEnd(grid);
        await(() -> true);
        assertEquals(25, grid.getAdapter().getItemCount());

        // back to Home after a load-more: page 1 again, no row twice
        main.findViewById(R.id.rl_my).performClick();
        main.findViewById(R.id.rl_home).performClick();
        // Returning to Home reloads page 1, so the grid drops back to 10 rows.
        await(() -> grid.getAdapter().getItemCount() == 10);
        Set<String> names = new HashSet<>();
        // Rows are scrolled in one at a time because a RecyclerView binds holders only for
        // laid-out positions, and findViewHolderForAdapterPosition returns null for the rest.
        for (int i = 0; i < 10; i++) {
            // An effectively final copy of i for the lambda.
            int row = i;
            grid.scrollToPosition(row);
            await(() -> grid.findViewHolderForAdapterPosition(row) != null);
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_home_item_name)).getText().toString());
        }
        // A set of size 10 means each of the 10 rows has its own name.
        assertEquals(10, names.size());

        // pull to refresh at the top, then a row opens its course
        grid.scrollToPosition(0);
        pull(grid);
        // Pull-to-refresh also returns the list to one page of 10.
        await(() -> grid.getAdapter().getItemCount() == 10);
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_home_item).performClick();
        assertNotNull(nextStarted(main, CourseDetailsActivity.class).getStringExtra("courseid"));
    }

    /** A downward drag from the top of the list, as a finger pulls to refresh. */
    static void pull(View list) {
        // Every event shares one down time t, so they form a single gesture, with event times 10
        // ms apart.
        long t = SystemClock.uptimeMillis();
        // Distances are scaled by density so the drag covers 200 dp on any screen; y = 5 starts
        // near the top edge.
        float density = list.getResources().getDisplayMetrics().density;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each 20 dp below the last: at density 1 the y values run 25, 45, up to
            // 205.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 5 + i * 20 * density, 0));
        }
        // The UP lands where the last move ended (5 + 200 × density), releasing the pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 5 + 200 * density, 0));
    }
}
