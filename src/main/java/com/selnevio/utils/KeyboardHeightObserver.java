package com.selnevio.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the activity's content view to the visible window frame and reports the soft keyboard as
 * open or closed.
 */
public class KeyboardHeightObserver {

    private boolean legacyMode;

    // Visible frame height from the previous calculation
    private int previousHeight;

    // Current listener for the keyboard
    private KeyboardListener listener;

    // Content root view in the decor view
    private View contentView;

    // Visible display frame of the root view when attached
    private Rect visibleFrame;


    // View param for the content root view
    private FrameLayout.LayoutParams contentParams;


    // Create and attach a new KeyboardHeightObserver object for the given activity
    public static void observe(Activity activity, KeyboardListener listener) {
        // Below API 18 the frame top is subtracted from the bottom before it is used as the
        // content height.
        boolean legacyMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
        new KeyboardHeightObserver(activity, legacyMode, listener);
    }


    // Private constructor, sets up all of the callbacks etc.
    private KeyboardHeightObserver(
            Activity activity, boolean legacyMode, KeyboardListener listener) {
        this.legacyMode = legacyMode;
        this.listener = listener;
        contentView = ((FrameLayout)activity.findViewById(android.R.id.content)).getChildAt(0);
        contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkVisibleHeight();
            }
        });
        View rootView = activity.getWindow().getDecorView().getRootView();
        // The frame captured here is the baseline: any later bottom that differs from it counts as
        // keyboard open.
        visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
    }


    // Check to see if the visible frame of the content root view has changed
    private void checkVisibleHeight() {
        Rect frame = new Rect();
        contentView.getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        // previousHeight starts at 0, so the first layout pass always applies. Example: in legacy
        // mode a frame with top 50 and bottom 1920 gives a content height of 1870.
        if (height != previousHeight) {
            int bottom = frame.bottom;
            if (legacyMode) {
                // Below API 18 the frame top is subtracted
                bottom -= frame.top;
            }

            // Set the height of the content root view to the visible frame
            contentParams.height = bottom;

            if (listener != null) {
                if (visibleFrame.bottom != frame.bottom) {
                    listener.onStateChanged(listener.STATE_OPEN);
                }
                else {
                    listener.onStateChanged(listener.STATE_CLOSED);
                }
            }

            // Request a layout / resize of the content root view
            contentView.requestLayout();
            previousHeight = height;
        }
    }

    public interface KeyboardListener {

        int STATE_CLOSED = 0;
        int STATE_OPEN = 1;

        void onStateChanged(int state);

    }
}
