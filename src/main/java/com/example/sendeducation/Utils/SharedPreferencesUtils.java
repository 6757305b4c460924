/*
 * Reads and writes the app's stored values (token, userid, nickname, yisi) in one shared
 * preferences file through the application context. The type of the default (get) or of the value
 * (put) picks the typed accessor: String, Integer, Boolean, Float or Long.
 */
package com.example.sendeducation.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.sendeducation.SendEducationApplication;

public class SharedPreferencesUtils {

    private static final String FILE_NAME = "send_education";

    private static SharedPreferences getSp() {
        return SendEducationApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else {
            return sp.getString(key, (String) defaultValue);
        }
    }
}
