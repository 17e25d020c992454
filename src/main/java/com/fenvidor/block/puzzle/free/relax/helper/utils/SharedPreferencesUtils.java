/*
 * Gives access to the helper module's private preferences file through string values only, so
 * callers parse numbers themselves. The single instance is replaced when getInstance is called
 * with a different application context.
 */
package com.fenvidor.block.puzzle.free.relax.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This module's preferences, kept in the file "fenvidor_helper".
 */
public class SharedPreferencesUtils {
    private static SharedPreferencesUtils instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SharedPreferencesUtils(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("fenvidor_helper", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SharedPreferencesUtils(app);
        }
        return instance;
    }

    public void save(String key, String value) {
        // apply() writes to disk in the background, but get() sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
