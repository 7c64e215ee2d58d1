package com.elnoren.library.util;

import android.os.Handler;
import android.os.Looper;

/** Runs code with any Throwable caught and printed. */
public final class ThreadHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    /** Returns the callable's value, or {@code defaultValue} when it throws. */
    public static <T> T callSafely(T defaultValue, ThrowableCallable<T> callable) {
        try {
            return callable.call();
        } catch (Throwable t) {
            t.printStackTrace();
            return defaultValue;
        }
    }

    public static void runSafely(ThrowableRunnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Runs safely on the main thread: at once when called there, else posted to it. */
    public static void execute(final ThrowableRunnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runSafely(runnable);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    runSafely(runnable);
                }
            });
        }
    }
}
