package com.selnevio.utils;

import java.util.Locale;

public class TimeUtils {

    /** Milliseconds as "HH:mm:ss", e.g. 3723000 gives "01:02:03". */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "HH:mm:ss" (or "mm:ss") as milliseconds; an empty or unreadable text gives 0. */
    public static long parseDuration(String text) {
        long seconds = 0;
        try {
            for (String part : text.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return seconds * 1000;
    }
}
