package com.selnevio.audio;

import android.os.Environment;

import java.io.File;

/**
 * Where recorded segments and their PCM side files are kept.
 */
public class AppPaths {

    private static String audioDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "elnoren/audio");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static String getFilePath(String name, String ext) {
        return audioDir() + name + ext;
    }

    public static String getPcmPath(String name) {
        return audioDir() + name + ".pcm";
    }
}
