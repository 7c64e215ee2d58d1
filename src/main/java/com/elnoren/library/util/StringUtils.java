/*
 * Null-safe tests for empty and blank strings, plus whether any of several strings has content.
 */
package com.elnoren.library.util;

/** Null-safe string checks. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * trim drops characters up to U+0020 at both ends, so " \t" is blank and " a " is not.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True when any of the given strings is non-empty. */
    public static boolean isNotEmpty(String... values) {
        // A null array or no arguments gives false. For example, isNotEmpty(null, "", "x") returns
        // true when it reaches "x".
        if (values != null) {
            for (String value : values) {
                if (!isEmpty(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
