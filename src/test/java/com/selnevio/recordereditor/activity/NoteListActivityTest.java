/*
 * Drives NoteListActivity under Robolectric with notes coming from two sources: JSON posted over
 * HTTP to a server started per test, and rows inserted through NoteRepository. Each test stores a
 * logged-in user id, launches the activity with an intent, and waits until its noteList holds the
 * expected count. It then reads the visible rows as "title|status" strings, or inspects the
 * intents, toasts, broadcasts and dialogs the screen produced. Clicks on rows and buttons are
 * checked against the next started activity and its request code. Local broadcasts move a row
 * through merge and sync states.
 */
package com.selnevio.recordereditor.activity;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.broadcast.UploadBroadCastReceiver;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.DoubleClickGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The notes home screen, launched as the launcher does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {
    /**
     * Started fresh before each test and stopped after it, so notes posted in one test do not
     * appear in another.
     */
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // Publishes the server's URL before any activity is built; the synced rows the tests
        // expect show that the screen loads server notes from this address.
        System.setProperty("app.server.url", server.url());
        // Stores u1 as the logged-in user, the same id the posted and local notes carry; commit()
        // writes synchronously, so the value is in place before launch.
        context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
    }

    @After
    public void stopServer() {
        // Cleared before stopping so no URL of this test's server is left for code run afterwards.
        System.clearProperty("app.server.url");
        server.stop();
    }

    private void saveOnServer(String title, String updateTime) throws Exception {
        // Defaults the note type to "1"; the board test passes "7" to get a row that opens on the
        // drawing board.
        saveOnServer(title, updateTime, "1");
    }

    private void saveOnServer(String title, String updateTime, String noteType) throws Exception {
        // Posts straight to the server's save endpoint, outside the app, so the note is already on
        // the server when the screen first loads.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/newnote/savenote").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is built by string concatenation, so titles and times must not contain
            // quote or backslash characters.
            out.write(("{\"title\":\"" + title + "\",\"userid\":\"u1\",\"updatetime\":\"" + updateTime + "\",\"notetype\":\"" + noteType + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request; asserting 200 makes a rejected save
        // fail here rather than later as a missing row.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Inserts a note only into the local database with status 1, which the list shows as "Not
     * synced"; its 2030 update time is later than that of every server note used here.
     */
    private void saveLocally(String id, String title) {
        NoteInfo note = new NoteInfo();
        note.setNoteId(id);
        note.setUserId("u1");
        note.setTitle(title);
        note.setUpdateTime("2030-01-01 10:00:00");
        note.setStatu(1);
        new NoteRepository(context).insertNote(note);
    }

    /** "title|status" of each row the list shows. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.note_list);
        // Runs pending main-thread work first, including LocalBroadcastManager deliveries, which
        // sendBroadcast posts rather than runs, so the children reflect every broadcast already
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Only attached child views are read, so rows scrolled out of view would be missing from
        // the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.note_title)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.note_status)).getText());
        }
        return rows;
    }

    private ActivityController<NoteListActivity> launch(Intent intent, final int rows) throws Exception {
        // setup() takes the activity through create, start, resume and visible; loading continues
        // asynchronously, so the helper then waits until noteList holds at least rows entries.
        // With rows 0 the condition holds at once, which the button-only tests rely on.
        final ActivityController<NoteListActivity> controller = Robolectric.buildActivity(NoteListActivity.class, intent).setup();
        await(() -> controller.get().noteList.size() >= rows);
        return controller;
    }

    @Test
    public void launcherOpensTheListWithServerAndLocalNotes() throws Exception {
        saveOnServer("Lecture", "2024-01-01 10:00:00");
        saveOnServer("Board", "2024-01-02 10:00:00", "7");
        saveLocally("voice_1", "Unsynced talk");
        // Takes the intent the launcher would send and first checks that it targets
        // NoteListActivity, so the screen is the app's entry point.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NoteListActivity.class.getName(), intent.getComponent().getClassName());

        // Three notes are expected: two posted to the server and one saved only locally.
        NoteListActivity activity = launch(intent, 3).get();
        // Rows come out newest update time first: the local note (2030), then Board (2024-01-02),
        // then Lecture (2024-01-01); only the local one reads "Not synced".
        assertEquals(Arrays.asList("Unsynced talk|Not synced", "Board|Synced", "Lecture|Synced"), rows(activity));
        // Without search extras the header shows the plain list title.
        assertEquals(activity.getString(R.string.note_list_title), ((TextView) activity.findViewById(R.id.top_title)).getText());

        // A drawing opens on the drawing board.
        ((RecyclerView) activity.findViewById(R.id.note_list)).getChildAt(1).performClick();
        // Child 1 is Board, posted with note type 7. It is started for result with request code
        // 2001 and carries the id of the note at the same index in noteList.
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SyncDrawBoardActivity.class.getName(), board.intent.getComponent().getClassName());
        assertEquals(activity.noteList.get(1).getNoteId(), board.intent.getStringExtra("noteId"));
        assertEquals(2001, board.requestCode);
    }

    @Test
    public void searchModeListsTheMatchesUnderTheResultTitle() throws Exception {
        saveOnServer("alpha", "2024-01-01 10:00:00");
        saveOnServer("beta", "2024-01-02 10:00:00");
        // Keyword "bet" with isSearch true: of alpha and beta only beta contains it, and the
        // header switches to the search-result title.
        Intent intent = new Intent(context, NoteListActivity.class).putExtra("searchkeyword", "bet").putExtra("isSearch", true);
        NoteListActivity activity = launch(intent, 1).get();
        assertEquals(Arrays.asList("beta|Synced"), rows(activity));
        assertEquals(activity.getString(R.string.fast_note_search_result), ((TextView) activity.findViewById(R.id.top_title)).getText());
    }

    @Test
    public void newNoteOpensTheRecorderOnceAndNotWhileRecordingInTheBackground() throws Exception {
        // No notes exist, so launch returns without waiting and the list stays empty.
        NoteListActivity activity = launch(new Intent(context, NoteListActivity.class), 0).get();
        // DoubleClickGuard keeps static state across tests. Resetting it makes the first click
        // count, and the immediate second click is swallowed, as the null next-started-activity
        // check below confirms.
        DoubleClickGuard.reset();
        activity.findViewById(R.id.new_voice_note).performClick();
        activity.findViewById(R.id.new_voice_note).performClick();
        // The two clicks record exactly one RecorderEditorActivity start, with request code 2001
        // and the push-left transition.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecorderEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2001, started.requestCode);
        assertEquals(R.anim.push_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_left_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A static flag, so it is restored in finally; left set, it would block recorder starts in
        // every later test in the same process.
        RecorderService.inBackground = true;
        try {
            DoubleClickGuard.reset();
            // While recording, tapping the empty-list view and the new-note button each shows its
            // own tip instead of opening the recorder. The guard is reset before each click so
            // neither counts as a double click.
            activity.findViewById(R.id.note_list_empty).performClick();
            assertEquals(activity.getString(R.string.fast_note_recording_tip), ShadowToast.getTextOfLatestToast());
            DoubleClickGuard.reset();
            activity.findViewById(R.id.new_voice_note).performClick();
            assertEquals(activity.getString(R.string.fast_note_recording_notes_tip), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            RecorderService.inBackground = false;
        }
    }

    @Test
    public void closeTellsTheRecorderAndReturns101() throws Exception {
        NoteListActivity activity = launch(new Intent(context, NoteListActivity.class), 0).get();
        // Close sends finishRecorderAction, seen as the last intent the application broadcast,
        // then finishes with result code 101.
        activity.findViewById(R.id.note_list_close).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(RecorderService.finishRecorderAction, sent.get(sent.size() - 1).getAction());
        assertEquals(101, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFromAResultPageOpensTheSearchWithTheKeywordAndCloses() throws Exception {
        Intent intent = new Intent(context, NoteListActivity.class).putExtra("searchkeyword", "bet").putExtra("isSearch", true);
        // A search result page with no notes at all, so launch waits for zero rows.
        NoteListActivity activity = launch(intent, 0).get();
        // The header's action button reopens SearchActivity with the same keyword, and the result
        // page finishes rather than staying underneath.
        activity.findViewById(R.id.action_button).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("bet", search.getStringExtra("searchkeyword"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plusOpensTheTypeChoiceAndAnOkResultReloads() throws Exception {
        final NoteListActivity activity = launch(new Intent(context, NoteListActivity.class), 0).get();
        // The plus button starts SelectNoteTypeActivity for result with request code 2001.
        activity.findViewById(R.id.new_note_type).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectNoteTypeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2001, started.requestCode);

        // Posted before the result is delivered, so the reload that RESULT_OK triggers is the
        // first load to see it; await then waits for exactly one note.
        saveOnServer("New lecture", "2024-01-03 10:00:00");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        await(() -> activity.noteList.size() == 1);
        assertEquals(Arrays.asList("New lecture|Synced"), rows(activity));
    }

    @Test
    public void mergeAndSyncBroadcastsUpdateTheirRow() throws Exception {
        // Two local notes; in the list A is row 0 and B row 1.
        saveLocally("voice_a", "A");
        saveLocally("voice_b", "B");
        ActivityController<NoteListActivity> controller = launch(new Intent(context, NoteListActivity.class), 2);
        NoteListActivity activity = controller.get();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        String progress = RecordBroadCastReceiver.ACTION_COMBINE_PROGRESS;
        // Progress 40 then 30 for B: the row keeps showing 40%, so a lower percent arriving later
        // does not lower the shown value.
        manager.sendBroadcast(new Intent(progress).putExtra("noteId", "voice_b").putExtra("percent", 40));
        manager.sendBroadcast(new Intent(progress).putExtra("noteId", "voice_b").putExtra("percent", 30));
        assertEquals(Arrays.asList("A|Not synced", "B|Merging 40%"), rows(activity));

        // Merge success for B moves its row to "Waiting for upload"; the merge error with code
        // 1003 for A leaves A at "Not synced".
        manager.sendBroadcast(new Intent(RecordBroadCastReceiver.ACTION_COMBINE_SUCCESS).putExtra("noteId", "voice_b")
                .putExtra("audioPath", "/b.m4a"));
        manager.sendBroadcast(new Intent(RecordBroadCastReceiver.ACTION_COMBINE_ERROR).putExtra("noteId", "voice_a")
                .putExtra("errorCode", "1003"));
        assertEquals(Arrays.asList("A|Not synced", "B|Waiting for upload"), rows(activity));
        // The merged note's cached row is dropped: a later progress finds the row again by its id.
        assertTrue(!activity.noteIndexMap.containsKey("voice_b"));

        // A sync failure for A changes only A's row, to "Sync failed".
        manager.sendBroadcast(new Intent(UploadBroadCastReceiver.ACTION_SYNC_FAIL).putExtra("noteId", "voice_a"));
        assertEquals(Arrays.asList("A|Sync failed", "B|Waiting for upload"), rows(activity));

        // Once the screen is gone it no longer listens.
        controller.pause().stop().destroy();
        // Sent after destroy: B's row must not take the failure, and its status is still expected
        // to be 4, so the receivers are unregistered by then.
        manager.sendBroadcast(new Intent(UploadBroadCastReceiver.ACTION_SYNC_FAIL).putExtra("noteId", "voice_b"));
        assertEquals(4, activity.noteList.get(1).getStatu());
    }

    @Test
    public void aNewerVersionPromptsAndNoneOrAFailureDoesNot() throws Exception {
        final NoteListActivity activity = launch(new Intent(context, NoteListActivity.class), 0).get();
        // The version check of the first launch reports a newer version, which is shown as an
        // AlertDialog; await waits until that dialog exists.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster sync of voice notes", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive-button click, which starts an ACTION_VIEW intent
        // for the APK download URL.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://files.example/download/notewise-1.1.0.apk", download.getDataString());

        // Feeding the same success callback an empty array is the no-newer-version case, and
        // stopping the server makes the next launch's check fail; neither may show a dialog.
        new NoteListActivity$20(activity).onSuccess(new JSONArray());
        server.stop();
        launch(new Intent(context, NoteListActivity.class), 0);
        // Gives the background request of the second launch time to fail before its main-thread
        // callbacks run; the count of shown dialogs must still be the single one from above.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
