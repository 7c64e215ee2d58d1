package com.selnevio.core.xutils.common.log;

import android.util.Log;

/** The app's log: each line carries the note it concerns. */
public class AppLogger {
    public static void info(String tag, String msg, String noteId) {
        Log.i(tag, "[" + noteId + "] " + msg);
    }

    public static void warn(String tag, String msg, String noteId) {
        Log.w(tag, "[" + noteId + "] " + msg);
    }

    public static void error(String tag, String msg, String noteId) {
        Log.e(tag, "[" + noteId + "] " + msg);
    }
}
