/*
 * Shows the given text in a short toast from the given context.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.widget.Toast;

public final class Toaster {
    private Toaster() {
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
