/*
 * Reads and writes the app's settings in the private SharedPreferences file named jccube. Each
 * call fetches the file through the context, and each write uses apply, which updates memory at
 * once and saves to disk in the background.
 */
package com.alteto.jccube.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, all in one file.
 */
public class PrefUtil {

    private static final String NAME = "jccube";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never stored.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key in the file in one edit.
     */
    public static void clearPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }
}
