package com.selnevio.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard of an activity whose window resizes for it (windowSoftInputMode
 * adjustResize): the content view shrinks by the keyboard's height while it shows. A shrink by more
 * than a quarter of the tallest height seen counts as shown; growing back counts as hidden.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;
    private final KeyboardListener listener;
    private int fullHeight;
    private int keyboardHeight;

    private KeyboardHelper(View contentView, KeyboardListener listener) {
        this.contentView = contentView;
        this.listener = listener;
    }

    /** Listens to the activity's content view; call after setContentView. */
    public static KeyboardHelper attach(Activity activity, KeyboardListener listener) {
        KeyboardHelper helper = new KeyboardHelper(activity.findViewById(android.R.id.content), listener);
        helper.contentView.getViewTreeObserver().addOnGlobalLayoutListener(helper);
        return helper;
    }

    @Override
    public void onGlobalLayout() {
        int height = contentView.getHeight();
        fullHeight = Math.max(fullHeight, height);
        int shrink = fullHeight - height;
        if (shrink > fullHeight / 4) {
            if (keyboardHeight != shrink) {
                keyboardHeight = shrink;
                listener.onKeyboardShow(shrink);
            }
        } else if (keyboardHeight > 0) {
            listener.onKeyboardHide(keyboardHeight);
            keyboardHeight = 0;
        }
    }

    public interface KeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }
}
