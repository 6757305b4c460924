/*
 * Writes the app's debug lines to logcat at error level under one tag.
 */
package com.example.sendeducation.Utils;

import android.util.Log;

public class LOG {

    private static final String TAG = "SendEducation";

    public static void E(String msg) {
        Log.e(TAG, msg);
    }
}
