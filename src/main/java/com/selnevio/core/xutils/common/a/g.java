package com.selnevio.core.xutils.common.a;

import com.selnevio.core.xutils.common.log.AppLogger;

/** Short names of {@link AppLogger}: a = error, b = warn, c = info. */
public class g {
    public static void a(String tag, String msg, String noteId) {
        AppLogger.error(tag, msg, noteId);
    }

    public static void b(String tag, String msg, String noteId) {
        AppLogger.warn(tag, msg, noteId);
    }

    public static void c(String tag, String msg, String noteId) {
        AppLogger.info(tag, msg, noteId);
    }
}
