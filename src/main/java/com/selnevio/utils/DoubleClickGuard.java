/*
 * Reports whether a click comes within 500 ms of the previous one.
 */
package com.selnevio.utils;

//双击判断工具
public class DoubleClickGuard {

    private static final int DEBOUNCE_MS = 500;

    private static long lastClickTime;

    public static void reset() {
        lastClickTime = 0;
    }

    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean checked = (currentTime - lastClickTime) <= DEBOUNCE_MS;

        // Updated on every call, so steady rapid clicking keeps reporting true.
        lastClickTime = currentTime;
        return checked;
    }
}
