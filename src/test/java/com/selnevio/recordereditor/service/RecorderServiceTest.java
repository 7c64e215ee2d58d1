/*
 * Drives RecorderService the way the editors do: build it, start it, bind it, set a
 * RecordListener, start and resume a note, and wait on the service-reported duration. The tests
 * follow the save pipeline from RecorderService through EncodeIntentService and
 * CombineAudioService to UploadService. They also cover cancelling, pauses triggered by a call or
 * a broadcast, the float view actions, key segments of a drawing note, a destroyed service,
 * loading a second note, and merge edge cases. Every test uses note "voice_1", inserted in setUp.
 * The static RecorderService.inBackground is reset before each test, and the microphone source is
 * cleared after it.
 */
package com.selnevio.recordereditor.service;

import static com.selnevio.testing.Looping.await;
import static com.selnevio.recordereditor.service.DrawNoteAudioServicesTest.localBroadcasts;
import static com.selnevio.recordereditor.service.DrawNoteAudioServicesTest.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.selnevio.audio.AudioMuxerTest;
import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** Recording a note through RecorderService as the editors drive it, and the merge that follows. */
@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NoteRepository repository = new NoteRepository(app);
    /**
     * Each progress text reported to the callback; synchronized so it can be filled from whichever
     * thread reports progress while the test reads it.
     */
    private final List<String> ticks = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        // Sets up the shadowed microphone input through AudioMuxerTest's helper; tearDown clears
        // that source again.
        AudioMuxerTest.slowMicrophone();
        NoteInfo note = new NoteInfo();
        note.setNoteId("voice_1");
        // Starts at statu 5. The save test expects 0 once saving begins and 4 after the merge.
        note.setStatu(5);
        repository.insertNote(note);
        // inBackground is static, so a true value set by an earlier test would otherwise carry
        // over.
        RecorderService.inBackground = false;
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Starts the service as the editors do (a null intent is a sticky restart), binds it and records. */
    private RecorderService record(Intent intent) throws Exception {
        RecorderService created = Robolectric.buildService(RecorderService.class, intent).create().get();
        // The editors start the service before binding; startId 1 is what the service may later
        // stop itself with.
        created.onStartCommand(intent, 0, 1);
        final RecorderService service = ((RecorderService.RecorderBinder) created.onBind(intent)).getService();
        service.setRecordCallback(new RecordListener() {
            public void onProgress(long value, String text) {
                ticks.add(text);
            }

            public void onAudioData(byte[] buffer, int progress, int total) {
            }

            public void onComplete(String noteId, String filePath) {
            }

            public void onException(boolean exception) {
            }
        });
        // Starts voice_1 with no key, path or offset, then resumes it, and only returns once 300
        // ms of recording are counted.
        service.startRecording("voice_1", null, null, 0, false);
        service.resumeRecording("voice_1");
        recordFor(service, 300);
        return service;
    }

    private void recordFor(final RecorderService service, long ms) throws Exception {
        // The target is taken from the current duration, so the same helper works after a resume,
        // when time has already been counted.
        final long until = service.getDuration() + ms;
        await(() -> service.getStatus() == Status.STATUS_START && service.getDuration() >= until);
    }

    /** Pauses through the call and waits until the segment is closed. */
    private void awaitSegmentsClosed() throws Exception {
        // Closed means statu 1 on every one of voice_1's segment rows; with no rows left, the wait
        // ends at once.
        await(() -> {
            for (AudioTask task : repository.getAudioTasks("voice_1")) {
                if (task.getStatu() != 1) {
                    return false;
                }
            }
            return true;
        });
    }

    private Intent nextService(Class<? extends Service> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Checks which service was queued next and consumes its intent, so the next call sees the
        // following one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void recordPauseResumeSaveMergesTheSegmentsAndHandsTheNoteToUpload() throws Exception {
        List<Intent> merge = localBroadcasts(app, RecordBroadCastReceiver.ACTION_COMBINE_PROGRESS,
                RecordBroadCastReceiver.ACTION_COMBINE_SUCCESS);
        RecorderService service = record(new Intent(app, RecorderService.class));
        service.pauseRecording();
        assertEquals(Status.STATUS_PAUSE, service.getStatus());
        awaitSegmentsClosed();
        service.resumeRecording("voice_1");
        recordFor(service, 300);
        // Two 300 ms spans give at least 600 ms. The first progress text, "00:00:00", shows the
        // timer started from zero.
        assertTrue(ticks.contains("00:00:00") && service.getDuration() >= 600);
        service.saveRecording(null);
        awaitSegmentsClosed();

        List<AudioTask> segments = repository.getAudioTasks("voice_1");
        // One segment per recording span: the first ended at the pause and the second at the save.
        assertEquals(2, segments.size());
        ByteArrayOutputStream recorded = new ByteArrayOutputStream();
        for (AudioTask segment : segments) {
            // Registering each segment lets the merge read it, and their bytes in getAudioTasks
            // order form the expected merged file.
            register(segment.getLocalFilePath(), true);
            recorded.write(Files.readAllBytes(new File(segment.getLocalFilePath()).toPath()));
        }
        // Saving sets statu 0 while the merge is still pending; the merge later sets it to 4.
        assertEquals(0, repository.getNote("voice_1").getStatu());
        // Saving queues EncodeIntentService, and running it queues CombineAudioService, so they
        // are run in that order.
        Intent encode = nextService(EncodeIntentService.class);
        Robolectric.buildIntentService(EncodeIntentService.class, encode).create().get().onHandleIntent(encode);
        Intent combine = nextService(CombineAudioService.class);
        Robolectric.buildIntentService(CombineAudioService.class, combine).create().get().onHandleIntent(combine);
        shadowOf(Looper.getMainLooper()).idle();

        Intent success = merge.get(merge.size() - 1);
        assertEquals(RecordBroadCastReceiver.ACTION_COMBINE_SUCCESS, success.getAction());
        // The progress broadcasts before success report a percent above 0 and at most 99; 100
        // appears only as success.
        assertTrue(merge.get(0).getIntExtra("percent", -1) > 0 && merge.get(merge.size() - 2).getIntExtra("percent", 100) <= 99);
        String merged = success.getStringExtra("audioPath");
        assertArrayEquals(recorded.toByteArray(), Files.readAllBytes(new File(merged).toPath()));
        // The merged segments' files and rows are removed, and the merged path is handed to
        // UploadService.
        assertFalse(new File(segments.get(0).getLocalFilePath()).exists());
        assertTrue(repository.getAudioTasks("voice_1").isEmpty());
        assertEquals(4, repository.getNote("voice_1").getStatu());
        assertEquals(merged, nextService(UploadService.class).getStringExtra("com.selnevio.recordereditor.service.extra.FILE_PATH"));
    }

    @Test
    public void cancelDeletesTheSegmentsAndTheirRows() throws Exception {
        // A null intent takes the service's sticky-restart path.
        RecorderService service = record(null);
        String segment = repository.getAudioTasks("voice_1").get(0).getLocalFilePath();
        service.stopRecording();
        // The deletion is awaited because it finishes after stopRecording returns.
        await(() -> repository.getAudioTasks("voice_1").isEmpty());
        assertFalse(new File(segment).exists());
        // Cancelling also stops the service itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void callMessageAndFloatViewActions() throws Exception {
        // Allowing overlays lets the service add its float view, which windows() reads below.
        ShadowSettings.setCanDrawOverlays(true);
        RecorderService service = record(new Intent(app, RecorderService.class));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the recording before setCallState returns, so the status is
        // checked at once.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(Status.STATUS_PAUSE, service.getStatus());
        awaitSegmentsClosed();
        service.resumeRecording("voice_1");
        recordFor(service, 200);
        // The message broadcast pauses the recording just like a call; idle() delivers it.
        app.sendBroadcast(new Intent("com.elnoren.SEND_WX_BROADCAST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Status.STATUS_PAUSE, service.getStatus());
        awaitSegmentsClosed();

        app.sendBroadcast(new Intent(RecorderService.showFloatViewAction));
        shadowOf(Looper.getMainLooper()).idle();
        // The float view is the only window, and its text reflects the paused state.
        assertEquals("Paused", ((TextView) windows().get(0)).getText().toString());
        app.sendBroadcast(new Intent(RecorderService.hideFloatViewAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().isEmpty());
        // Back in the foreground with the editor gone: the toggle shows the float view again.
        RecorderService.inBackground = true;
        service.onUnbind(null);
        app.sendBroadcast(new Intent(RecorderService.toggleFloatViewAction));
        // The toggle's effect is delayed, so the looper is advanced 1.5 s of virtual time before
        // counting windows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, windows().size());

        // The note list's close sends the finish action: the paused recording is merged.
        app.sendBroadcast(new Intent(RecorderService.finishRecorderAction));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().isEmpty());
        // Two paths: the segment closed by the call pause and the one closed by the message pause.
        assertEquals(2, nextService(EncodeIntentService.class)
                .getStringArrayListExtra("com.selnevio.recordereditor.service.extra.audio_path").size());
    }

    @Test
    public void drawingNoteKeyFinishesTheSegmentAndCreatesThenExtendsItsUploadTask() throws Exception {
        // recorderType 1 makes this a drawing note, whose pauses carry a key.
        RecorderService service = record(new Intent(app, RecorderService.class).putExtra("recorderType", 1));
        // Pausing with key "k1" posts the recording notification and, once the segment is closed,
        // creates upload task k1_audioUrl holding that segment.
        service.pauseWithMessage("k1");
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(RecorderEditorActivity.RECORD_NOTIFICATION_ID));
        await(() -> repository.getUploadTask("voice_1", "k1_audioUrl") != null);
        String first = repository.getUploadTask("voice_1", "k1_audioUrl").getLocalFilePath();
        register(first, true);

        service.resumeRecording("voice_1");
        recordFor(service, 200);
        // Taken as the segment recorded since the resume, before the second pause closes it.
        String second = repository.getAudioTasks("voice_1").get(0).getLocalFilePath();
        service.pauseWithMessage("k1");
        awaitSegmentsClosed();
        register(second, true);
        // The same key a second time queues CombineDrawNoteAudioService, which merges the key's
        // first file with the new segment and points k1_audioUrl at the result.
        byte[] expected = concat(first, second);
        Intent combine = nextService(CombineDrawNoteAudioService.class);
        Robolectric.buildIntentService(CombineDrawNoteAudioService.class, combine).create().get().onHandleIntent(combine);
        String merged = repository.getUploadTask("voice_1", "k1_audioUrl").getLocalFilePath();
        assertArrayEquals(expected, Files.readAllBytes(new File(merged).toPath()));
    }

    @Test
    public void aDestroyedServiceNoLongerPausesOnACall() throws Exception {
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class).create();
        // Starting with a null intent, stopping and destroying the service; a call afterwards must
        // not set the static paused flag.
        controller.get().onStartCommand(null, 0, 1);
        controller.get().stopRecording();
        controller.destroy();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(RecorderService.paused);
    }

    /** A second note loaded on the same service reports its load once all its unfinished segments are counted. */
    @Test
    public void loadingASecondNoteCountsOnlyItsOwnSegments() throws Exception {
        RecorderService service = Robolectric.buildService(RecorderService.class).create().get();
        service.onStartCommand(null, 0, 1);
        final List<Long> loaded = new ArrayList<>();
        service.setRecordCallback(new RecordListener() {
            // Keeps the last progress value; onException is used here as the end-of-load signal
            // and records that value.
            long last;

            public void onProgress(long value, String text) {
                last = value;
            }

            public void onAudioData(byte[] buffer, int progress, int total) {
            }

            public void onComplete(String noteId, String filePath) {
            }

            public void onException(boolean exception) {
                loaded.add(last);
            }
        });
        for (String segment : new String[]{"voice_1/a", "voice_2/b", "voice_2/c"}) {
            String[] parts = segment.split("/");
            // Each segment has an 88200-byte PCM file, and its .m4a path is the PCM path plus
            // ".m4a".
            File pcm = new File(app.getFilesDir(), parts[1] + ".pcm");
            Files.write(pcm.toPath(), new byte[88200]);
            repository.addAudioTask(parts[0], parts[1], pcm.getPath() + ".m4a", pcm.getPath());
        }
        service.startRecording("voice_1", null, null, 0, false);
        service.startRecording("voice_2", null, null, 0, false);
        // Each segment counts 1000, so voice_1 reports 1000, and voice_2 reports 2000 for its two,
        // not 3000 for all three.
        assertEquals(Arrays.asList(1000L, 2000L), loaded);
    }

    private void runCombine(ArrayList<String> segments, String remote, String local) {
        // Clears earlier starts so nextService finds this combine intent.
        shadowOf(app).clearStartedServices();
        CombineAudioService.startCombineAudio(app, segments, remote, local, app.getFilesDir() + "/out.m4a", "voice_1", "t1");
        Intent intent = nextService(CombineAudioService.class);
        Robolectric.buildIntentService(CombineAudioService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mergeOfOnlyMissingSegmentsFinishesAndFailedDownloadReports1005() throws Exception {
        List<Intent> success = localBroadcasts(app, RecordBroadCastReceiver.ACTION_COMBINE_SUCCESS);
        // A list with only a missing file still ends in success for voice_1.
        runCombine(new ArrayList<>(Collections.singletonList(app.getFilesDir() + "/gone.m4a")), null, null);
        assertEquals("voice_1", success.get(0).getStringExtra("noteId"));

        StandInServer server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        try {
            List<Intent> errors = localBroadcasts(app, RecordBroadCastReceiver.ACTION_COMBINE_ERROR);
            // No segments, a remote URL whose download fails, and a local file that does not
            // exist: the merge must report error 1005.
            runCombine(new ArrayList<String>(), "http://files.example/download/none", app.getFilesDir() + "/none.m4a");
            // The download fails off the test thread, so the error broadcast is awaited.
            await(() -> !errors.isEmpty());
            assertEquals("1005", errors.get(0).getStringExtra("errorCode"));
        } finally {
            System.clearProperty("app.server.url");
            server.stop();
        }
    }

    private List<View> windows() {
        // The views currently added to the window manager; the float view is the only one these
        // tests add.
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    /**
     * Joins the files' bytes in argument order, matching how a merge of registered segments lays
     * them out.
     */
    private static byte[] concat(String... paths) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String path : paths) {
            out.write(Files.readAllBytes(new File(path).toPath()));
        }
        return out.toByteArray();
    }
}
