/*
 * Null-safe emptiness checks for one string, built on StringUtils.isEmpty.
 */
package com.elnoren.library.util;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    /**
     * Null counts as empty, so null gives false.
     */
    public static boolean isNotEmpty(String s) {
        return !StringUtils.isEmpty(s);
    }
}
