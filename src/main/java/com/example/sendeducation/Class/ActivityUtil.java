/*
 * Keeps the list of open activities, one shared instance for the process. Screens add themselves
 * when created and remove themselves when destroyed; finishAll closes every activity still listed,
 * which the code calls right after starting the login or main screen to clear the back stack.
 */
package com.example.sendeducation.Class;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtil {

    private static ActivityUtil instance;
    private List<Activity> activities = new ArrayList<>();

    private ActivityUtil() {
    }

    public static synchronized ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes a copy of the list, because a finishing activity may remove itself while the loop
     * runs; the list is empty afterwards.
     */
    public void finishAll() {
        List<Activity> list = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
