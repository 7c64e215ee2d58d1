package com.selnevio.common;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the app keeps its files: folders under "recordereditor" on the external storage, each returned with a
 * trailing "/" and created on first use. Note files, recordings and logs share the "files" folder.
 */
public final class AppPaths {
    private AppPaths() {
    }

    private static String dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "recordereditor/" + name);
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public static String getAudioDir() {
        return dir("audio");
    }

    public static String getRecordDir() {
        return dir("record");
    }

    public static String getImageDir() {
        return dir("image");
    }

    public static String getTempDir() {
        return dir("temp");
    }

    public static String getStorageDir() {
        return dir("storage");
    }

    /** A file of the "files" folder: name + ext. */
    public static String getFilePath(String name, String ext) {
        return dir("files") + name + ext;
    }

    public static String getPcmPath(String name) {
        return getAudioDir() + name + ".pcm";
    }

    /** Paths of the "files" folder's files whose names start with prefix and end with suffix. */
    public static List<String> listFiles(String prefix, String suffix) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(dir("files")).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix) && file.getName().endsWith(suffix)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Renames a file; a destination without a folder stays in the source's folder. */
    public static boolean moveFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        if (!target.isAbsolute()) {
            target = new File(source.getParentFile(), to);
        }
        return source.renameTo(target);
    }
}
