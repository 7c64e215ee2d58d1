/*
 * Holds a single shared Gson instance, created once when the class loads.
 */
package com.fanzhou.common;

import com.google.gson.Gson;

/** The app's one Gson. */
public final class GsonProvider {
    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
