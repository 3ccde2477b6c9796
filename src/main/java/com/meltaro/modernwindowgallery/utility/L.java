/*
 * Sends messages to Android's log under one tag; error logs the exception's text with its stack
 * trace.
 */
package com.meltaro.modernwindowgallery.utility;

import android.util.Log;

/**
 * The app's log.
 */
public class L {
    private static final String TAG = "Modern Window Gallery";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(Exception ex) {
        Log.e(TAG, ex.toString(), ex);
    }
}
