/*
 * Checks the note-type chooser under Robolectric. Each option starts its editor for a result with
 * request code 2001. The close button finishes the chooser and passes back whatever result the
 * editor sent. The static RecorderService.inBackground flag, while set, makes the voice and
 * drawing options show a toast instead of opening an editor. open() clicks an option, checks the
 * started component and request code, and returns the started request so the test can answer it.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectNoteTypeActivityTest {
    private static ShadowActivity.IntentForResult open(Activity activity, int option, Class<?> editor) {
        activity.findViewById(option).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        assertEquals(2001, started.requestCode);
        return started;
    }

    @Test
    public void eachOptionOpensItsEditorAndCloseReturnsTheChildsResultOnlyIfOneCameBack() {
        SelectNoteTypeActivity none = Robolectric.setupActivity(SelectNoteTypeActivity.class);
        // The editor comes back cancelled with no data, so close must report RESULT_CANCELED.
        shadowOf(none).receiveResult(open(none, R.id.type_voice_note, RecorderEditorActivity.class).intent,
                Activity.RESULT_CANCELED, null);
        none.findViewById(R.id.select_type_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertTrue(none.isFinishing());

        SelectNoteTypeActivity saved = Robolectric.setupActivity(SelectNoteTypeActivity.class);
        Intent board = open(saved, R.id.type_draw_note, SyncDrawBoardActivity.class).intent;
        // The drawing board is started with IS_DEBUG set to true.
        assertTrue(board.getBooleanExtra("IS_DEBUG", false));
        Intent data = new Intent().putExtra("noteId", "voice_1");
        shadowOf(saved).receiveResult(board, Activity.RESULT_OK, data);
        saved.findViewById(R.id.select_type_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        // assertSame shows that the chooser passes the child's own intent object on, not a copy of
        // it.
        assertSame(data, shadowOf(saved).getResultIntent());
    }

    @Test
    public void aBackgroundRecordingBlocksTheRecorderAndDrawingOptions() {
        SelectNoteTypeActivity activity = Robolectric.setupActivity(SelectNoteTypeActivity.class);
        // The flag is static and shared by every test, so the finally block resets it whatever
        // happens.
        RecorderService.inBackground = true;
        try {
            for (int option : new int[]{R.id.type_voice_note, R.id.type_draw_note}) {
                // Toasts are reset before each click, so the latest toast comes from that click.
                ShadowToast.reset();
                activity.findViewById(option).performClick();
                assertEquals(activity.getString(R.string.home_save_tips), ShadowToast.getTextOfLatestToast());
            }
            // Neither blocked option started any activity.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            RecorderService.inBackground = false;
        }
    }
}
