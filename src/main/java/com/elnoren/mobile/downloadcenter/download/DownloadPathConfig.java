package com.elnoren.mobile.downloadcenter.download;

import android.os.Environment;

/** Where downloaded courses and chapters are kept (each with a trailing separator). */
public final class DownloadPathConfig {
    public static String coursePath = Environment.getExternalStorageDirectory() + "/elnoren/download/course/";
    public static String chapterPath = Environment.getExternalStorageDirectory() + "/elnoren/download/chapter/";

    private DownloadPathConfig() {
    }
}
