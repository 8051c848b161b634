/*
 * Wraps android.util.Log at error and info level.
 */
package com.lanvevan.tracker.utils;

import android.util.Log;

import com.lanvevan.tracker.common.Constants;

/**
 * Debug logging, written only when Constants.Config.DEBUG is on.
 */
public class LogUtil {
    /**
     * Both levels use this one tag, so a logcat filter on it shows all of the app's messages.
     */
    private static final String TAG = "GpsTracker";

    public static void e(String msg) {
        if (Constants.Config.DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (Constants.Config.DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
