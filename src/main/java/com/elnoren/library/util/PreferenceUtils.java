/*
 * Reads and writes single boolean or string keys of a named, app-private SharedPreferences file,
 * and opens the file through the context on each call.
 */
package com.elnoren.library.util;

import android.content.Context;

/** Reads and writes one key of a named SharedPreferences file. */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    /**
     * Gives defaultValue when the key is absent. A key stored as another type makes getBoolean
     * throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply writes to disk in the background, but the next read in this process already sees
        // the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
