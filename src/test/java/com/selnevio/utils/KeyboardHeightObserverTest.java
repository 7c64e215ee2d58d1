/*
 * Fakes a soft keyboard by shortening the visible display frame a view reports, then forces a
 * layout. It checks that KeyboardHeightObserver sets the content's height to the visible bottom
 * and reports open, then closed.
 */
package com.selnevio.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardHeightObserverTest {
    /** Content whose visible frame loses {@code keyboard} pixels at the bottom, as a soft keyboard does. */
    static class Content extends FrameLayout {
        /**
         * Pixels cut from the frame's bottom; 0 stands for a closed keyboard.
         */
        int keyboard;

        Content(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            super.getWindowVisibleDisplayFrame(outRect);
            outRect.bottom -= keyboard;
        }
    }

    @Test
    public void reportsOpenAndClosedAndFitsTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Content content = new Content(activity);
        activity.setContentView(content);
        List<Integer> states = new ArrayList<>();
        KeyboardHeightObserver.observe(activity, states::add);
        Rect frame = new Rect();
        // The unshortened frame taken from the decor view is the baseline both heights are
        // compared with.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        layout(content, 300);
        // With 300 px cut, the expected height is the bottom minus 300, so a bottom of 800 expects
        // 500.
        assertEquals(frame.bottom - 300, content.getLayoutParams().height);
        layout(content, 0);
        assertEquals(frame.bottom, content.getLayoutParams().height);
        // Only the last two states are checked, since layouts during setup may already have
        // reported states.
        assertEquals(Arrays.asList(KeyboardHeightObserver.KeyboardListener.STATE_OPEN,
                KeyboardHeightObserver.KeyboardListener.STATE_CLOSED), states.subList(states.size() - 2, states.size()));
    }

    private static void layout(Content content, int keyboard) {
        content.keyboard = keyboard;
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
