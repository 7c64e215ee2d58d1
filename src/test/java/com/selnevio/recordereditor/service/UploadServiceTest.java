/*
 * Drives UploadService end to end under Robolectric. Each test seeds a note through
 * NoteRepository, sometimes with upload tasks, and calls a static UploadService starter.
 * runServices then runs the queued IntentServices and pumps the main looper until an expected
 * broadcast or repository state appears. setUp starts a StandInServer, puts its url in the
 * app.server.url property and signs in user u1; tearDown clears the property and stops the server.
 * Assertions read the note's status and content JSON, the remaining tasks, the order of recorded
 * broadcasts and server.log.
 */
package com.selnevio.recordereditor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.broadcast.UploadBroadCastReceiver;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.UploadTask;
import com.selnevio.utils.NoteDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** UploadService's jobs: the services started as the app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent the receiver gets for the four watched actions, in arrival order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private StandInServer server;
    private NoteRepository repository;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        // u1 matches the userId note() gives each note; commit writes synchronously, so the id is
        // stored before any service runs.
        app.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
        repository = new NoteRepository(app);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{UploadBroadCastReceiver.ACTION_UPLOAD_FAIL, UploadBroadCastReceiver.ACTION_SYNC_FAIL,
                UploadBroadCastReceiver.ACTION_UPLOAD_SUCCESS, UploadBroadCastReceiver.ACTION_SAVE_SUCCESS}) {
            filter.addAction(action);
        }
        // LocalBroadcastManager delivers through the main looper, so this list fills only while
        // the looper is idled.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** Runs the services the app started, then lets their replies arrive until the condition holds. */
    static void runServices(Application app, Callable<Boolean> until) throws Exception {
        // Runs each started service's handleIntent on the test thread. The queue is read again
        // after each run, so services started during handling run too, but ones started later from
        // looper callbacks do not.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), intent).create().handleIntent();
        }
        // At most 2000 rounds of idling plus 10 ms sleeps, about 20 s, letting replies that worker
        // threads post to the looper arrive.
        for (int i = 0; i < 2000 && !until.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached", until.call());
    }

    /**
     * Tests pass statu 4 here and later expect 2 after a successful save and 1 after a failed
     * upload.
     */
    private NoteInfo note(String id, String content, int statu) {
        NoteInfo note = new NoteInfo();
        note.setNoteId(id);
        note.setUserId("u1");
        note.setTitle("Lesson");
        note.setNoteType("2");
        note.setContent(content);
        note.setStatu(statu);
        repository.insertNote(note);
        return note;
    }

    /**
     * The file holds its own name as bytes, so each name gives a distinct non-empty file; calling
     * it twice with one name rewrites one path.
     */
    private String file(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), name.getBytes("UTF-8"));
        return file.getPath();
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void syncsARecordedVoiceNoteThenUpdatesIt() throws Exception {
        note("voice_1", "{\"recordTime\":3,\"noteObjects\":[]}", 4);
        UploadService.startUpload(app, "voice_1", file("merged.m4a"), "task_1");
        runServices(app, () -> actions().contains(UploadBroadCastReceiver.ACTION_SAVE_SUCCESS));

        // The local note is re-keyed to the server's id, synced, and carries the uploaded audio's url.
        assertNull(repository.getNote("voice_1"));
        // The server assigned the new id, so it is read from the first NoteInfo row, which holds
        // only while this note is the sole row.
        String id = x.getDb(NoteDatabaseHolder.getInstance().getDaoConfig(app)).selector(NoteInfo.class).findFirst().getNoteId();
        NoteInfo synced = repository.getNote(id);
        assertEquals(2, synced.getStatu());
        String url = JSONObject.parseObject(synced.getContent()).getString("recordFileUrl");
        assertTrue(url, url.startsWith("https://files.example/download/"));
        assertTrue(repository.getUploadTasks(id).isEmpty());
        assertTrue(server.log.contains("POST /newnote/savenote"));

        // A synced note is saved again with PUT under its id.
        repository.setNoteStatus(id, 1);
        // Cleared so the first sync's SAVE_SUCCESS cannot end the next wait at once.
        broadcasts.clear();
        UploadService.startSyncNote(app, id);
        runServices(app, () -> actions().contains(UploadBroadCastReceiver.ACTION_SAVE_SUCCESS));
        assertTrue(server.log.contains("PUT /newnote/savenote"));
        assertEquals(2, repository.getNote(id).getStatu());
    }

    @Test
    public void uploadsANoteItemAndRebuildsThePreviews() throws Exception {
        // Only img1 gets an upload task; img2 already has a fileUrl, yet both must appear in the
        // rebuilt previews.
        note("voice_2", "{\"recordFileUrl\":\"https://files.example/download/a\",\"noteObjects\":["
                + "{\"id\":\"img1\",\"fileType\":2,\"fileName\":\"one.png\"},"
                + "{\"id\":\"img2\",\"fileType\":2,\"fileName\":\"two.png\",\"fileUrl\":\"https://files.example/download/b\"}]}", 4);
        repository.addUploadTask("voice_2", "img1", file("one.png"), false, false, 0);
        UploadService.startSyncNote(app, "voice_2");
        runServices(app, () -> repository.getUploadTasks("voice_2").isEmpty());

        NoteInfo note = repository.getNote("voice_2");
        JSONObject item = JSONObject.parseObject(note.getContent()).getJSONArray("noteObjects").getJSONObject(0);
        assertTrue(item.getString("fileUrl").startsWith("https://files.example/download/"));
        assertEquals(3, item.getIntValue("statu"));
        // Every image is in the preview list, the one after the uploaded item too.
        JSONArray previews = JSONArray.parseArray(note.getObjectvalue());
        assertEquals(2, previews.size());
        assertEquals(item.getString("fileUrl"), previews.getJSONObject(0).getString("url"));
        assertEquals("two.png", previews.getJSONObject(1).getString("title"));
        // The preview list codes the image with fileType 1 while the note item carries fileType 2.
        assertEquals(1, previews.getJSONObject(1).getIntValue("fileType"));
    }

    @Test
    public void aFailedUploadMarksTheTaskAndTheNote() throws Exception {
        note("voice_3", "{\"noteObjects\":[]}", 4);
        String path = file("lost.m4a");
        server.stop();
        UploadService.startUpload(app, "voice_3", path, "task_3");
        runServices(app, () -> actions().contains(UploadBroadCastReceiver.ACTION_SYNC_FAIL));

        // The upload failure is broadcast before the sync failure that ended the wait.
        assertEquals(UploadBroadCastReceiver.ACTION_UPLOAD_FAIL, broadcasts.get(0).getAction());
        assertEquals(2, repository.getUploadTask("voice_3", "task_3").getStatu());
        NoteInfo note = repository.getNote("voice_3");
        assertEquals(1, note.getStatu());
        // After the failure recordFileUrl holds the local file path instead of a download url.
        assertEquals(path, JSONObject.parseObject(note.getContent()).getString("recordFileUrl"));
    }

    @Test
    public void aSuccessLeavingOnlyFailedTasksFailsTheSync() throws Exception {
        note("voice_4", "{\"recordFileUrl\":\"https://files.example/download/a\",\"noteObjects\":[]}", 4);
        // This task is forced to statu 2, the value a failed upload leaves, before the second task
        // is added.
        repository.addUploadTask("voice_4", "failed", file("failed.png"), false, false, 0);
        UploadTask failed = repository.getUploadTask("voice_4", "failed");
        failed.setStatu(2);
        repository.updateUploadTask(failed);
        repository.addUploadTask("voice_4", "ok", file("ok.png"), false, false, 1);
        UploadService.startSyncFile(app, "voice_4", file("ok.png"), "ok");
        // Once the ok task succeeds and is removed, only the failed task is left, and that ends
        // the sync in SYNC_FAIL.
        runServices(app, () -> actions().contains(UploadBroadCastReceiver.ACTION_SYNC_FAIL));
        assertEquals(1, repository.getUploadTasks("voice_4").size());
    }

    @Test
    public void uploadsForADeletedNoteEndQuietly() throws Exception {
        // No voice_gone note is ever inserted, so these uploads belong to a missing note.
        repository.addUploadTask("voice_gone", "late", file("late.png"), false, false, 0);
        UploadService.startSyncFile(app, "voice_gone", file("late.png"), "late");
        runServices(app, () -> actions().contains(UploadBroadCastReceiver.ACTION_UPLOAD_SUCCESS));
        assertTrue(repository.getUploadTasks("voice_gone").isEmpty());

        repository.addUploadTask("voice_gone", "lost", file("lost.png"), false, false, 0);
        server.stop();
        UploadService.startSyncFile(app, "voice_gone", file("lost.png"), "lost");
        runServices(app, () -> actions().contains(UploadBroadCastReceiver.ACTION_UPLOAD_FAIL));
        // One more idle delivers anything still queued, so an absent SYNC_FAIL is not merely late.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(actions().contains(UploadBroadCastReceiver.ACTION_SYNC_FAIL));
    }

    @Test
    public void refusesAnEmptyPathAndAMissingFile() throws Exception {
        // Both starts are queued before runServices, whose condition is true at once, so it runs
        // the two services and never pumps the looper.
        UploadService.startSyncFile(app, "voice_5", "", "empty");
        UploadService.startSyncFile(app, "voice_5", new File(app.getCacheDir(), "none.png").getPath(), "missing");
        runServices(app, () -> true);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the empty path produces a broadcast, carrying its itemId; the missing file produces
        // none, and the last toast has the file_is_not_exit text.
        assertEquals(1, broadcasts.size());
        assertEquals("empty", broadcasts.get(0).getStringExtra("itemId"));
        assertEquals(app.getString(com.selnevio.recordereditor.R.string.file_is_not_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(server.log.isEmpty());
    }
}
