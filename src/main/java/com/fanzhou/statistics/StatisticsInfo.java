package com.fanzhou.statistics;

import android.content.Context;

/** Whom the app's statistics are about; the Application installs the one it reports. */
public abstract class StatisticsInfo {
    private static StatisticsInfo installed;

    public static void install(StatisticsInfo info) {
        installed = info;
    }

    public static StatisticsInfo get() {
        return installed;
    }

    public abstract String getUserId(Context context);

    public abstract String getFolderId(Context context);
}
