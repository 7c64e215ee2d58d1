/*
 * Robolectric tests of the broadcast receivers. Merge and sync intents sent through
 * LocalBroadcastManager must turn into NoteStatusListener calls that carry the intents' extras.
 * The recording notification receiver must start RecorderEditorActivity with the note's extras.
 * sendBroadcastSync delivers on the calling thread, so the listener's record is complete as soon
 * as the sends return and can be checked in send order.
 */
package com.selnevio.recordereditor.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.callback.NoteStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiversTest {

    @Test
    public void mergeAndSyncBroadcastsReachTheListener() {
        // Each callback appends one line, so the list's order and text record which method ran
        // with which arguments.
        final List<String> calls = new ArrayList<>();
        NoteStatusListener listener = new NoteStatusListener() {
            // None of the broadcasts below triggers this one, so no "start" entry is expected.
            public void onCombineStart() {
                calls.add("start");
            }

            public void onCombineProgress(String noteId, int percent) {
                calls.add("progress " + noteId + " " + percent);
            }

            public void onCombineFinish() {
                calls.add("finish");
            }

            public void onCombineError(String errorCode, String noteId) {
                calls.add("error " + errorCode + " " + noteId);
            }

            public void onCombineSuccess(String audioPath, String noteId) {
                calls.add("merged " + audioPath + " " + noteId);
            }

            public void onNoteFailed(String noteId) {
                calls.add("failed " + noteId);
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // One filter carries all five record actions, so a single RecordBroadCastReceiver instance
        // receives every one of them.
        IntentFilter recordFilter = new IntentFilter();
        for (String action : new String[]{RecordBroadCastReceiver.ACTION_COMBINE_PROGRESS,
                RecordBroadCastReceiver.ACTION_COMBINE_SUCCESS, RecordBroadCastReceiver.ACTION_COMBINE_ERROR,
                RecordBroadCastReceiver.ACTION_ERROR, RecordBroadCastReceiver.ACTION_COMBINE_FINISHED}) {
            recordFilter.addAction(action);
        }
        manager.registerReceiver(new RecordBroadCastReceiver(listener), recordFilter);
        // The upload receiver is registered for ACTION_SYNC_FAIL only, and that action is expected
        // to reach onNoteFailed.
        manager.registerReceiver(new UploadBroadCastReceiver(listener),
                new IntentFilter(UploadBroadCastReceiver.ACTION_SYNC_FAIL));

        // The percent extra is put as an int; the expected "progress n1 40" shows it arriving as
        // 40 with note "n1".
        manager.sendBroadcastSync(new Intent(RecordBroadCastReceiver.ACTION_COMBINE_PROGRESS)
                .putExtra("percent", 40).putExtra("noteId", "n1"));
        manager.sendBroadcastSync(new Intent(RecordBroadCastReceiver.ACTION_COMBINE_SUCCESS)
                .putExtra("audioPath", "/a.m4a").putExtra("noteId", "n1"));
        manager.sendBroadcastSync(new Intent(RecordBroadCastReceiver.ACTION_COMBINE_ERROR)
                .putExtra("errorCode", "1005").putExtra("noteId", "n2"));
        // Both ACTION_COMBINE_ERROR and ACTION_ERROR are expected to land in onCombineError, each
        // with its own errorCode and noteId.
        manager.sendBroadcastSync(new Intent(RecordBroadCastReceiver.ACTION_ERROR)
                .putExtra("errorCode", "1003").putExtra("noteId", "n3"));
        // The noteId on this broadcast does not appear in the expected "finish" entry, because
        // onCombineFinish takes no arguments.
        manager.sendBroadcastSync(new Intent(RecordBroadCastReceiver.ACTION_COMBINE_FINISHED).putExtra("noteId", "n3"));
        manager.sendBroadcastSync(new Intent(UploadBroadCastReceiver.ACTION_SYNC_FAIL).putExtra("noteId", "n4"));

        // The expected entries follow the send order one for one, which holds because every send
        // is synchronous.
        assertEquals("[progress n1 40, merged /a.m4a n1, error 1005 n2, error 1003 n3, finish, failed n4]",
                calls.toString());
    }

    @Test
    public void recordingNotificationReopensTheEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly, and the activity it starts is captured by the shadow
        // application instead of being launched.
        new NotificationReceiver().onReceive(app, new Intent("com.elnoren.lubo.is_recording")
                .putExtra("noteId", "voice_1").putExtra("needRestore", true).putExtra("classId", "c1"));
        // getNextStartedActivity returns the intent passed to startActivity. All three extras are
        // expected to be copied onto it unchanged.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RecorderEditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("voice_1", started.getStringExtra("noteId"));
        assertTrue(started.getBooleanExtra("needRestore", false));
        assertEquals("c1", started.getStringExtra("classId"));
    }
}
