/*
 * Wraps android.util.Log so every message goes out under the tag jccube.
 */
package com.alteto.jccube.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class LogUtil {

    private static final String TAG = "jccube";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, since Log refuses a null
        // message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
