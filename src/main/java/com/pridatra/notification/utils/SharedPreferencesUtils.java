/*
 * Typed get and save for string, int and boolean values in the notification module's settings
 * file. Each getInstance call returns a new wrapper, but Android returns the same
 * SharedPreferences object for a given file name, so every wrapper sees the others' writes.
 */
package com.pridatra.notification.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The notification module's settings, kept in one preferences file.
 */
public class SharedPreferencesUtils {
    private static final String PREFS_NAME = "sdk_notification";

    private final SharedPreferences mPrefs;

    private SharedPreferencesUtils(Context context) {
        // Uses the application context so that a wrapper made from an activity does not keep that
        // activity alive.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(Context context) {
        return new SharedPreferencesUtils(context);
    }

    public void save(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String get(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException.
     */
    public int get(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    /**
     * After removal, the next get returns the caller's default.
     */
    public void clear(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
