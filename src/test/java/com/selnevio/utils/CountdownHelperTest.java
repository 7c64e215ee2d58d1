/*
 * Runs CountdownHelper.start on a recording TextView inside a real Activity and advances the
 * paused main looper by 5 seconds. It then checks the texts shown, the final visibility and the
 * finish callback.
 */
package com.selnevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownHelperTest {
    @After
    public void tearDown() {
        // The finish listener is static, so it is cleared to keep this test's callback from
        // reaching later tests.
        CountdownHelper.setFinishListener(null);
    }

    @Test
    public void countsDownToGoThenHidesAndCallsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> shown = new ArrayList<>();
        TextView label = new TextView(activity) {
            @Override
            public void setText(CharSequence text, BufferType type) {
                super.setText(text, type);
                shown.add(String.valueOf(text));
            }
        };
        activity.setContentView(label);
        boolean[] finished = {false};
        CountdownHelper.setFinishListener(() -> finished[0] = true);
        // Texts set while the view was built and attached are dropped, so only the countdown's own
        // texts are compared.
        shown.clear();

        CountdownHelper.start(label);
        // start shows the label synchronously but calls no listener until the posted steps run.
        assertEquals(View.VISIBLE, label.getVisibility());
        assertFalse(finished[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(Arrays.asList("3", "2", "1", "Go"), shown);
        assertEquals(View.GONE, label.getVisibility());
        assertTrue(finished[0]);
    }
}
