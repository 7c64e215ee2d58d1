package com.selnevio.utils;

import java.util.Locale;

public class TimeUtils {

    /** Milliseconds as "HH:mm:ss", e.g. 3723000 gives "01:02:03". */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "HH:mm:ss" (or "mm:ss") as milliseconds, e.g. "01:02:03" gives 3723000; null or empty gives 0. */
    public static long toMillis(String time) {
        long seconds = 0;
        if (time != null && !time.isEmpty()) {
            for (String part : time.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        }
        return seconds * 1000;
    }
}
