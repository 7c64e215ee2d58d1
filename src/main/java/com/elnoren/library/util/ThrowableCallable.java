/*
 * Like Callable, but call may throw any Throwable, which ThreadHelper.callSafely catches.
 */
package com.elnoren.library.util;

public interface ThrowableCallable<T> {
    T call() throws Throwable;
}
