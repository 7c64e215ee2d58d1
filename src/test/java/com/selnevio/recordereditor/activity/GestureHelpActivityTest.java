/*
 * Checks that GestureHelpActivity, once Robolectric has created, started and resumed it, starts
 * finishing when its close view is clicked.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertTrue;

import com.selnevio.recordereditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureHelpActivityTest {
    @Test
    public void opensAndCloses() {
        GestureHelpActivity activity = Robolectric.setupActivity(GestureHelpActivity.class);
        activity.findViewById(R.id.gesture_help_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
