/*
 * Lists every activity the manifest declares, through the PackageManager, and builds each with
 * Robolectric up to the resumed, visible state, failing if any throws on the way.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.example.sendeducation.Activity.Course.LiveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity the manifest declares can be created with its layout, views and resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void closeSocket() {
        // LiveActivity.client is static and outlives the activity; nulling it keeps a value set
        // while building LiveActivity out of later tests.
        LiveActivity.client = null;
    }

    @Test
    public void everyDeclaredScreenIsCreated() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.example.sendeducation", PackageManager.GET_ACTIVITIES).activities;
        // The lower bound catches a lookup that returns far fewer activities than the app
        // declares.
        assertTrue(activities.length >= 25);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // A screen that finishes itself during setup also passes; the activity name labels any
            // failure.
            assertTrue(info.name, screen.getWindow().getDecorView().isShown() || screen.isFinishing());
        }
    }
}
