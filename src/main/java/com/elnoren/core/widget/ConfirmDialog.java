/*
 * An AlertDialog whose message and two buttons are set from plain strings, and each button's
 * listener receives its click.
 */
package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;

/** A question with a cancel and a confirm button. */
public class ConfirmDialog extends AlertDialog {
    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        super.setMessage(message);
    }

    /**
     * The negative slot holds the cancel choice and the positive slot below holds confirm, so the
     * platform places and styles them as a pair.
     */
    public void setNegativeButton(String text, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }
}
