/*
 * Checks that TagContainerLayout puts three tags on separate rows when a row has room for one and
 * a half tags, keeps every tag inside the width, and measures exactly as tall as its rows.
 */
package com.selnevio.core.views.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagContainerLayoutTest {
    @Test
    public void tagsWrapIntoRowsWithinTheWidth() {
        TagContainerLayout layout = new TagContainerLayout(RuntimeEnvironment.getApplication());
        layout.setTags(Arrays.asList("first", "second", "third"));
        View first = layout.getTagView(0);
        // Spec 0 is UNSPECIFIED with size 0, so the tag measures at its natural width.
        first.measure(0, 0);
        // Room for one tag and a half per row.
        int width = first.getMeasuredWidth() * 3 / 2;
        // A height spec of 0 is UNSPECIFIED, so the layout picks its own height from its rows.
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        layout.layout(0, 0, width, layout.getMeasuredHeight());

        assertEquals(0, first.getTop());
        assertTrue(layout.getTagView(1).getTop() >= first.getBottom());
        assertTrue(layout.getTagView(2).getTop() >= layout.getTagView(1).getBottom());
        // The last row's bottom equals the measured height, so no space is left below it.
        assertEquals(layout.getTagView(2).getBottom(), layout.getMeasuredHeight());
        for (int i = 0; i < 3; i++) {
            assertTrue(layout.getTagView(i).getRight() <= width);
        }
    }
}
