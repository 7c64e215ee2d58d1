package com.elnoren.library.util;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;

/** Turns a failed request's Throwable into the text shown to the user. */
public final class VolleyErrorHelper {
    private VolleyErrorHelper() {
    }

    public static String getMessage(Context context, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (t instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        return "请求失败";
    }
}
