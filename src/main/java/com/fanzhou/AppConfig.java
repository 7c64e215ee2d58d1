package com.fanzhou;

/** App-wide switches. */
public final class AppConfig {
    /** The "me" tab shows the groups row. */
    public static boolean SHOW_GROUP = true;
    /** Downloaded chapters live in their own folders (DownloadPathConfig.chapterPath), not under their course. */
    public static boolean useChapterPath = false;

    private AppConfig() {
    }
}
