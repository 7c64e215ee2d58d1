/*
 * Exercises the voice-note editor under Robolectric against one real RecorderService instance and
 * a local HTTP server, following a note from the list, the type chooser, the notification
 * receiver, the notification's content intent and the float view. Every bind of the recorder
 * returns the binder of the service built in setUp, so the editor and the test see the same status
 * and note id. Static state that outlives a test, RecorderService.inBackground and
 * DoubleClickGuard, is reset before each one. The app's IntentServices are never run by
 * Robolectric on their own; run() finds each started intent and handles it on the test thread, so
 * the encode, combine and upload chain advances only when a test asks.
 */
package com.selnevio.recordereditor.activity;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.broadcast.NotificationReceiver;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.CombineAudioService;
import com.selnevio.recordereditor.service.EncodeIntentService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;
import com.selnevio.utils.DoubleClickGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The voice-note editor, opened from the note list, the type chooser or the recorder's notification receiver, with
 * the recorder service bound as the app binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderEditorActivityTest {
    /**
     * The one application every NoteRepository here is built on, so repositories created at
     * different points read the same stored notes and tasks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ServiceController<RecorderService> serviceController;
    private RecorderService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; its URL is published through the app.server.url
        // system property, which tearDown clears.
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        // The same user id "u1" is given to the local note and the server note below; commit()
        // writes synchronously, so the value is stored before any activity starts.
        app.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
        // A static flag survives from test to test in one JVM, so a test that leaves the editor
        // while recording would otherwise start the next test in the background state.
        RecorderService.inBackground = false;
        // The guard is cleared here and again before the second click on the list in the
        // background test, so a click from an earlier step is not counted against the next one.
        DoubleClickGuard.reset();
        // The started service, handed to every bind of it.
        serviceController = Robolectric.buildService(RecorderService.class).create().startCommand(0, 1);
        service = serviceController.get();
        // After this call each bindService for RecorderService's component gets this service's own
        // binder, so the status the test reads is the one the editor drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() {
        // The service is destroyed first, while the server it may still call is running; the
        // property and server go after.
        serviceController.destroy();
        System.clearProperty("app.server.url");
        server.stop();
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so its views and
     * service binding exist on return.
     */
    private static RecorderEditorActivity launch(Intent intent) {
        return Robolectric.buildActivity(RecorderEditorActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts the row list shows. */
    private static List<String> rows(RecorderEditorActivity editor) {
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.recorder_items);
        // Idling first lets pending adapter updates lay out before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.voice_item_text)).getText().toString());
        }
        return rows;
    }

    /**
     * Opens the editor the way the list starts it, with the intent taken from the list's
     * startActivityForResult call.
     */
    private RecorderEditorActivity newNoteFromTheList(NoteListActivity list) throws Exception {
        list.findViewById(R.id.new_voice_note).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        RecorderEditorActivity editor = launch(started);
        // Recording starts asynchronously after binding, so the helper returns only once the
        // service reports STATUS_START.
        await(() -> service.getStatus() == RecorderService.Status.STATUS_START);
        return editor;
    }

    /** Waits for the app to start this service and runs it on the intent, as the system would. */
    private Intent run(Class<? extends android.app.IntentService> type) throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> {
            for (Intent intent : shadowOf(app).getAllStartedServices()) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        // handleIntent runs onHandleIntent synchronously on this thread, so the service's effects
        // are visible as soon as run returns.
        Robolectric.buildIntentService(type, started[0]).handleIntent();
        return started[0];
    }

    @Test
    public void newNoteRecordsPausesAndIsSavedIntoTheListWithItsAudioUploaded() throws Exception {
        // The list is kept open because the saved note's result is later delivered back to it.
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        RecorderEditorActivity editor = newNoteFromTheList(list);
        String noteId = service.getNoteId();
        // A note being recorded has status 5; the await after the save waits for the value to
        // change.
        assertEquals(5, new NoteRepository(app).getNote(noteId).getStatu());
        assertEquals(app.getString(R.string.voice_pause), text(editor, R.id.recorder_toggle));
        // The timer must have moved past zero before the pause, so the first segment holds some
        // recording time.
        await(() -> !text(editor, R.id.recorder_time).equals("00:00:00"));

        // Pausing and resuming splits the recording into two audio segments, which the encode step
        // below counts.
        editor.findViewById(R.id.recorder_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecorderService.Status.STATUS_PAUSE, service.getStatus());
        assertEquals(app.getString(R.string.voice_record), text(editor, R.id.recorder_toggle));
        editor.findViewById(R.id.recorder_toggle).performClick();
        await(() -> service.getStatus() == RecorderService.Status.STATUS_START);

        // In a new note, row 0 is the title row and row 2 an editable text row.
        RecyclerView items = (RecyclerView) editor.findViewById(R.id.recorder_items);
        ((EditText) items.getChildAt(0).findViewById(R.id.voice_item_text)).setText("Weekly meeting");
        ((EditText) items.getChildAt(2).findViewById(R.id.voice_item_text)).setText("Budget agreed");
        editor.findViewById(R.id.recorder_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving finishes the editor with RESULT_OK and stores row 0's text as the title; row 2's
        // text is found at noteObjects index 1.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        NoteInfo note = new NoteRepository(app).getNote(noteId);
        assertEquals("Weekly meeting", note.getTitle());
        JSONArray objects = JSONObject.parseObject(note.getContent()).getJSONArray("noteObjects");
        assertEquals("Budget agreed", objects.getJSONObject(1).getString("fileContent"));

        // The recorder's thread ends the recording after the save; the list shows the note once it has.
        await(() -> new NoteRepository(app).getNote(noteId).getStatu() != 5);
        // The ended recording leaves no notification behind, under either id.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(RecorderEditorActivity.NOTIFICATION_ID));
        assertNull(shadowOf(notifications).getNotification(RecorderEditorActivity.RECORD_NOTIFICATION_ID));
        // Hands the editor's result to the list, which reloads its notes.
        shadowOf(list).receiveResult(new Intent(list, RecorderEditorActivity.class), Activity.RESULT_OK, null);
        await(() -> list.noteList.size() == 1);
        assertEquals("Weekly meeting", list.noteList.get(0).getTitle());

        // The merge path: the segments are merged into one file, which goes to upload.
        for (String segment : new NoteRepository(app).getAudioTasks(noteId).stream().map(t -> t.getLocalFilePath()).toArray(String[]::new)) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(segment),
                    MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[]{1, 2});
        }
        // The encode intent carries both segment paths, one from before the pause and one after
        // it.
        assertEquals(2, run(EncodeIntentService.class).getStringArrayListExtra("com.selnevio.recordereditor.service.extra.audio_path").size());
        // Combining ends by starting UploadService; the note is then at status 4 and its first
        // upload task is flagged as the note's audio.
        run(CombineAudioService.class);
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(
                i -> UploadService.class.getName().equals(i.getComponent().getClassName())));
        assertEquals(4, new NoteRepository(app).getNote(noteId).getStatu());
        assertTrue(new NoteRepository(app).getUploadTasks(noteId).get(0).isNoteAudioFlag());
    }

    @Test
    public void keyPointFromThePopupAndReturnedCommentsAreAddedAtTheRecordTime() throws Exception {
        SelectNoteTypeActivity chooser = Robolectric.buildActivity(SelectNoteTypeActivity.class).setup().get();
        chooser.findViewById(R.id.type_voice_note).performClick();
        RecorderEditorActivity editor = launch(shadowOf(chooser).getNextStartedActivityForResult().intent);
        // The popup's time is read only after the timer has left zero.
        await(() -> !editor.recordPosition.equals("00:00:00"));

        editor.findViewById(R.id.recorder_keypoint).performClick();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The record time is read right after the popup opens and compared below with the time the
        // mark carries.
        String time = editor.recordPosition;
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        List<VoiceNoteItem> items = editor.noteItems;
        VoiceNoteItem divider = items.get(items.size() - 2);
        assertEquals(VoiceNoteItem.Type.DIVIDER, divider.getFileType());
        // The recording goes on while the popup shows: the mark carries the record time at the confirm.
        assertTrue(time.compareTo(divider.getStartTime()) <= 0 && divider.getStartTime().compareTo(editor.recordPosition) <= 0);
        assertEquals(VoiceNoteItem.Type.KEYPOINT, items.get(items.size() - 1).getFileType());
        List<String> shown = rows(editor);
        // The label of the new row comes from the voice_item_types array, indexed by the KEYPOINT
        // ordinal.
        assertEquals(app.getResources().getStringArray(R.array.voice_item_types)[VoiceNoteItem.Type.KEYPOINT.ordinal()],
                shown.get(shown.size() - 1));

        // A comment screen's result: its rows follow, each after a time mark.
        editor.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("1103", "[{\"fileType\":11,\"fileContent\":\"Well argued\"}]"));
        assertEquals("Well argued", items.get(items.size() - 1).getFileContent());
        assertEquals(VoiceNoteItem.Type.DIVIDER, items.get(items.size() - 2).getFileType());
        // A row without a type is saved with the rest.
        editor.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("1103", "[{\"fileContent\":\"Untyped\"}]"));
        editor.findViewById(R.id.recorder_save).performClick();
        // The save writes the untyped row into the note's stored content.
        assertTrue(new NoteRepository(app).getNote(service.getNoteId()).getContent().contains("Untyped"));
    }

    /** The server's id of the note it saved. */
    private String saveOnServer(String content) throws Exception {
        // Saves a note through the server's /newnote/savenote endpoint as a JSON body, owned by
        // user "u1" like the logged-in user.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/newnote/savenote").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        JSONObject note = new JSONObject();
        note.put("title", "From the server");
        note.put("createtime", "2024-01-01 10:00:00");
        note.put("userid", "u1");
        note.put("content", content);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(note.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // response body; its "data" field holds the new id.
            return JSONObject.parseObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("data");
        }
    }

    /** The editor the recorder's notification receiver opens for this broadcast. */
    private RecorderEditorActivity reopen(Intent broadcast) {
        // The explicit component sends the broadcast straight to NotificationReceiver, and idling
        // the main looper runs its onReceive.
        app.sendBroadcast(broadcast.setComponent(
                new ComponentName(app, com.selnevio.recordereditor.broadcast.NotificationReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RecorderEditorActivity.class.getName(), started.getComponent().getClassName());
        return launch(started);
    }

    @Test
    public void existingNotesOpenByIdLocallyAndFromTheServer() throws Exception {
        String content = "{\"recordTime\":65,\"recordFileUrl\":\"http://files.example/download/a\",\"noteObjects\":"
                + "[{\"fileType\":1,\"fileContent\":\"First point\",\"startTime\":\"00:00:05\"}]}";
        NoteInfo local = new NoteInfo();
        local.setNoteId("voice_local");
        local.setTitle("Local talk");
        local.setUserId("u1");
        local.setContent(content);
        local.setCreateTime("2024-01-01 10:00:00");
        local.setStatu(1);
        // The local note is stored before the broadcast, so the editor finds it by id without the
        // server.
        new NoteRepository(app).insertNote(local);
        RecorderEditorActivity editor = reopen(new Intent("com.elnoren.lubo.is_recording").putExtra("noteId", "voice_local"));
        shadowOf(Looper.getMainLooper()).idle();
        // One stored object shows as two rows, its startTime as a time mark and then its text,
        // after the title row.
        assertEquals(Arrays.asList("Local talk", "00:00:05", "First point"), rows(editor));
        // A recordTime of 65 shows as 00:01:05, that is 65 seconds = 1 minute and 5 seconds.
        assertEquals("00:01:05", text(editor, R.id.recorder_time));

        // The server copy differs only in its text, so the rows show which copy the editor loaded.
        String id = saveOnServer(content.replace("First point", "Server point"));
        editor = reopen(new Intent("com.elnoren.lubo.is_recording").putExtra("noteId", id));
        // A final copy of editor for use in the lambdas below.
        RecorderEditorActivity remote = editor;
        // An id not stored locally is fetched from the server asynchronously, so the test waits
        // for the three rows to arrive.
        await(() -> remote.noteItems.size() == 3);
        assertEquals(Arrays.asList("From the server", "00:00:05", "Server point"), rows(remote));
        // The fetched note is then stored locally with status 2.
        assertEquals(2, new NoteRepository(app).getNote(id).getStatu());
    }

    @Test
    public void dragMovesRowsOnlyInSortModeAndNeverOntoOrOffTheTitle() throws Exception {
        RecorderEditorActivity editor = newNoteFromTheList(Robolectric.buildActivity(NoteListActivity.class).setup().get());
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.recorder_items);
        List<VoiceNoteItem> before = new ArrayList<>(editor.noteItems);
        // Outside sort mode a move leaves the items unchanged.
        editor.dragCallback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2));
        assertEquals(before, editor.noteItems);

        // Sort mode relabels the button and disables the rows' text fields.
        editor.findViewById(R.id.recorder_sort).performClick();
        assertEquals(app.getString(R.string.voice_sort_done), text(editor, R.id.recorder_sort));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.getChildAt(2).findViewById(R.id.voice_item_text).isEnabled());
        editor.dragCallback.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        // In sort mode, moving row 2 onto row 1 swaps them.
        assertEquals(Arrays.asList(before.get(0), before.get(2), before.get(1)), editor.noteItems);
        // Moving a row onto position 0 leaves the title first, and the title row gets no movement
        // flags, so it cannot be dragged either.
        editor.dragCallback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        assertEquals(VoiceNoteItem.Type.TITLE, editor.noteItems.get(0).getFileType());
        assertEquals(0, editor.dragCallback.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)));
    }

    /** Sends the content intent of the recorder's notification; returns the screen NotificationReceiver starts. */
    private Intent tapNotification() throws Exception {
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(RecorderEditorActivity.RECORD_NOTIFICATION_ID);
        // The content intent must target NotificationReceiver; sending it and idling lets the
        // receiver start the editor.
        assertEquals(NotificationReceiver.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RecorderEditorActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void leavingWhileRecordingKeepsItInTheBackgroundUntilTheFloatViewReopensIt() throws Exception {
        // Overlay drawing is allowed so the app can add its float view to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        RecorderEditorActivity editor = newNoteFromTheList(list);
        String noteId = service.getNoteId();
        RecyclerView items = (RecyclerView) editor.findViewById(R.id.recorder_items);
        ((EditText) items.getChildAt(2).findViewById(R.id.voice_item_text)).setText("Said before leaving");
        await(() -> !editor.recordPosition.equals("00:00:00"));

        // Back while recording finishes the editor, but the service keeps recording with
        // inBackground set.
        editor.findViewById(R.id.recorder_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertTrue(RecorderService.inBackground);
        assertEquals(RecorderService.Status.STATUS_START, service.getStatus());

        DoubleClickGuard.reset();
        // A second new note is refused with a toast while the first still records, and nothing is
        // started.
        list.findViewById(R.id.new_voice_note).performClick();
        assertEquals(app.getString(R.string.fast_note_recording_notes_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // The recording's notification reopens the note, while it records and after a pause.
        assertEquals(noteId, tapNotification().getStringExtra("noteId"));

        // A tap on the float view reopens the note with its unsaved rows.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The float view is the last view added to the window manager.
        View floatView = windows.getViews().get(windows.getViews().size() - 1);
        // A down and an up at the same point 10 ms apart form the tap that reopens the note.
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(noteId, reopened.getStringExtra("noteId"));
        RecorderEditorActivity restored = launch(reopened);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the editor again clears the background flag and keeps the same note in the
        // service.
        assertFalse(RecorderService.inBackground);
        assertEquals("Said before leaving", restored.noteItems.get(2).getFileContent());
        assertEquals(noteId, service.getNoteId());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications were cleared just before, so the one tapped after the pause was posted by
        // the pause.
        restored.findViewById(R.id.recorder_toggle).performClick();
        assertEquals(RecorderService.Status.STATUS_PAUSE, service.getStatus());
        assertEquals(noteId, tapNotification().getStringExtra("noteId"));
    }
}
