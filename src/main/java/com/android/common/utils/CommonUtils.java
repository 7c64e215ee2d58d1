package com.android.common.utils;

import android.os.SystemClock;

public final class CommonUtils {
    private static long lastClickTime;

    private CommonUtils() {
    }

    /** True when this click follows the previous one within the given milliseconds (a double tap to ignore). */
    public static synchronized boolean isFastClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < ms;
        lastClickTime = now;
        return fast;
    }
}
