/*
 * Starts the app from its package's launch intent and checks that MainActivity opens on the Home
 * fragment, and that tapping the My tab shows the My fragment while Home is hidden.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.example.sendeducation.Activity.MainActivity;
import com.example.sendeducation.Fragment.Home;
import com.example.sendeducation.Fragment.My;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsOnHomeAndMyTabSwitches() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.sendeducation");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its first fragment is
        // already attached when it is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("Home");
        assertTrue(home instanceof Home && home.isVisible());

        main.findViewById(R.id.rl_my).performClick();
        // The tab click only schedules a fragment transaction. Running pending transactions here
        // makes My findable and Home hidden before the assertions run.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("My");
        assertTrue(my instanceof My && my.isVisible());
        assertTrue(home.isHidden());
    }
}
