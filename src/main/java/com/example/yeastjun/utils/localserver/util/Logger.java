/*
 * Sends objects to the Android log at the matching level under one fixed tag. A null argument is
 * logged as the text "null", so toString is never called on null, and the DEBUG constant gates all
 * output.
 */
package com.example.yeastjun.utils.localserver.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "AndServerSample";
    private static final boolean DEBUG = true;

    public static void i(Object object) {
        if (DEBUG)
            Log.i(TAG, object == null ? "null" : object.toString());
    }

    public static void d(Object object) {
        if (DEBUG)
            Log.d(TAG, object == null ? "null" : object.toString());
    }

    public static void v(Object object) {
        if (DEBUG)
            Log.v(TAG, object == null ? "null" : object.toString());
    }

    public static void w(Object object) {
        if (DEBUG)
            Log.w(TAG, object == null ? "null" : object.toString());
    }

    public static void e(Object object) {
        if (DEBUG)
            Log.e(TAG, object == null ? "null" : object.toString());
    }
}
