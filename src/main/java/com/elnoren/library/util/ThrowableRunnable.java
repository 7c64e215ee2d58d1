/*
 * Like Runnable, but run may throw any Throwable, which ThreadHelper.runSafely catches.
 */
package com.elnoren.library.util;

public interface ThrowableRunnable {
    void run() throws Throwable;
}
