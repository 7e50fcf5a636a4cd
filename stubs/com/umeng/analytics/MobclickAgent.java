/*
 * Plain stand-in for Umeng's analytics SDK (not served by any registry; an analytics service is
 * not rebuilt here). It only logs the calls the app makes.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void onResume(Context context) {
        if (debug) {
            Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (debug) {
            Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName());
        }
    }
}
