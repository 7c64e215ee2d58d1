/*
 * Writes info-level lines to Android's log, all under one tag.
 */
package com.elnoren.library.log;

import android.util.Log;

/** The app's log. */
public final class CLog {
    private static final String TAG = "elnoren";

    private CLog() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
