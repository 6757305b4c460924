/*
 * The application class named in the manifest. It starts xUtils, which the screens use for HTTP
 * and view injection, and keeps the application context for the helpers that are called without
 * one (toasts, dp conversion, shared preferences).
 */
package com.example.sendeducation;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

public class SendEducationApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
