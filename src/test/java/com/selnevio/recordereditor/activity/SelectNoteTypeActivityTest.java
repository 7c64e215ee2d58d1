package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selnevio.recordereditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectNoteTypeActivityTest {
    @Test
    public void closeReturnsTheChildsResultOnlyIfOneCameBack() {
        SelectNoteTypeActivity none = Robolectric.setupActivity(SelectNoteTypeActivity.class);
        none.onActivityResult(2001, Activity.RESULT_CANCELED, null);
        none.findViewById(R.id.select_type_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertTrue(none.isFinishing());

        SelectNoteTypeActivity saved = Robolectric.setupActivity(SelectNoteTypeActivity.class);
        Intent data = new Intent().putExtra("noteId", "voice_1");
        saved.onActivityResult(2001, Activity.RESULT_OK, data);
        saved.findViewById(R.id.select_type_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        assertSame(data, shadowOf(saved).getResultIntent());
        assertTrue(saved.isFinishing());
    }
}
