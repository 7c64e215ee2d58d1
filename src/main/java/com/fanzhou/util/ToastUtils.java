/*
 * Shows short toasts; show and showText do the same thing, since show only delegates to showText.
 */
package com.fanzhou.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        showText(context, text);
    }
}
