/*
 * Turns any object into JSON through one shared Gson instance with default settings.
 */
package com.elnoren.library.json;

import com.google.gson.Gson;

public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
