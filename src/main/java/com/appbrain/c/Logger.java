/*
 * Sends warnings to the Android log under one fixed tag, the second form also logging the
 * throwable's stack trace.
 */
package com.appbrain.c;

import android.util.Log;

/**
 * Logs the store's problems.
 */
public final class Logger {
    private static final String TAG = "KeyValueStore";

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
