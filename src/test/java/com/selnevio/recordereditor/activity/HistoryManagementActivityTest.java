/*
 * Drives HistoryManagementActivity over a history stored as a JSON array in AppPreferences: the
 * select-all toggle, single tag toggles, removing the selection, and closing with RESULT_OK.
 * Removing updates both the tag layout and the stored history, which loadHistory reads back.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.recordereditor.R;
import com.selnevio.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagementActivityTest {
    @Test
    public void selectAllCancelAllRemoveSelectedAndDone() {
        // Stored before the activity is created, so it loads these three tags, in this order, when
        // it starts.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication())
                .putString(HistoryManagementActivity.HISTORY_KEY, "[\"piano\",\"trip\",\"exam\"]");
        HistoryManagementActivity activity = Robolectric.setupActivity(HistoryManagementActivity.class);
        TagContainerLayout tags = activity.tagLayout;
        assertEquals(Arrays.asList("piano", "trip", "exam"), tags.getTags());

        // The same view toggles: one click selects every tag and switches its label to the cancel
        // text, and the next click clears them and restores the label.
        activity.selectAllView.performClick();
        assertEquals(Arrays.asList("piano", "trip", "exam"), tags.getSelectedTagViewText());
        assertEquals(activity.getString(R.string.search_all_select_cancel), activity.selectAllView.getText());
        activity.selectAllView.performClick();
        assertEquals(Collections.emptyList(), tags.getSelectedTagViewText());
        assertEquals(activity.getString(R.string.search_all_select), activity.selectAllView.getText());

        // Tag clicks toggle: trip is selected and then unselected, after which piano and exam are
        // selected, so removing them leaves only trip.
        tags.getTagView(1).performClick();
        assertEquals(Collections.singletonList("trip"), tags.getSelectedTagViewText());
        tags.getTagView(1).performClick();
        tags.getTagView(0).performClick();
        tags.getTagView(2).performClick();
        activity.findViewById(R.id.remove_btn).performClick();
        assertEquals(Collections.singletonList("trip"), tags.getTags());
        assertEquals(Collections.singletonList("trip"), HistoryManagementActivity.loadHistory(activity));

        activity.findViewById(R.id.history_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
