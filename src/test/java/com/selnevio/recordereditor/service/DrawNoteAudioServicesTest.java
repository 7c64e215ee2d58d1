/*
 * Drives CombineDrawNoteAudioService and EncodeDrawNoteAudioService directly. Each start helper
 * queues an intent, which the test takes from the shadow application and runs through
 * onHandleIntent on the test thread. Segment files are registered with ShadowMediaExtractor as one
 * track holding their own bytes, so a merged output can be compared byte for byte with its inputs.
 * Local broadcasts reach the lists from localBroadcasts only when the main looper is idled. The
 * segment, register and localBroadcasts helpers are also used by RecorderServiceTest.
 */
package com.selnevio.recordereditor.service;

import static org.junit.Assert.assertArrayEquals;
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
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selnevio.common.AppPaths;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.db.NoteRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The drawing note's audio: merging a key's segments, a failed download, recovering an unfinished segment. */
@RunWith(RobolectricTestRunner.class)
public class DrawNoteAudioServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A segment file holding these bytes, registered with the extractor. */
    public static String segment(String name, byte[] data, boolean readable) throws IOException {
        String path = AppPaths.getFilePath(name, ".m4a");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
        register(path, readable);
        return path;
    }

    /** Lets the stand-in extractor read a file as one AAC track of its bytes (no MIME: unreadable). */
    public static void register(String path, boolean readable) throws IOException {
        // A readable file gets an AAC format at 44100 Hz with one channel.
        MediaFormat format = readable ? MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1) : new MediaFormat();
        // The track's sample data is the whole file, so merging readable files yields the plain
        // concatenation of their bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, Files.readAllBytes(new File(path).toPath()));
    }

    /**
     * Returns a live list that grows as matching local broadcasts are delivered; callers idle the
     * main looper or poll before reading it.
     */
    public static List<Intent> localBroadcasts(Context context, String... actions) {
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    private void runCombine(ArrayList<String> paths, String remote, String local, String out) {
        // Note id "draw_1" and task id "t1" are fixed, so the assertions look up upload task t1 of
        // draw_1.
        CombineDrawNoteAudioService.startCombine(app, paths, remote, local, out, "draw_1", "t1");
        Intent intent = shadowOf(app).getNextStartedService();
        // onHandleIntent runs on the test thread, so the merge itself has finished when it
        // returns; the idle() call then delivers its broadcasts.
        Robolectric.buildIntentService(CombineDrawNoteAudioService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mergesKeySegmentsSkippingMissingAndUnreadableFiles() throws IOException {
        List<Intent> finished = localBroadcasts(app, RecordBroadCastReceiver.ACTION_COMBINE_FINISHED);
        String local = segment("key_audio", new byte[]{1, 2, 3}, true);
        String newest = segment("draw_1_seg", new byte[]{4, 5}, true);
        String out = AppPaths.getFilePath("draw_1_out", ".m4a");
        // The key audio is passed separately from the list of the newest segment and a path that
        // was never written. The output 1,2,3,4,5 shows the key audio first, then the listed
        // segments in order, with the missing file skipped.
        runCombine(new ArrayList<>(Arrays.asList(newest, AppPaths.getFilePath("gone", ".m4a"))), null, local, out);

        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(new File(out).toPath()));
        assertEquals("t1", finished.get(0).getStringExtra("taskId"));
        // The finished merge's output becomes the local file of upload task t1.
        assertEquals(out, new NoteRepository(app).getUploadTask("draw_1", "t1").getLocalFilePath());
        assertTrue(new NoteRepository(app).getNoteAudios("draw_1").isEmpty());
        // All merged: the sources go.
        assertFalse(new File(local).exists() || new File(newest).exists());

        // Nothing readable: the muxer never starts, the merge still finishes, and the failed file stays.
        String broken = segment("draw_1_broken", new byte[]{9}, false);
        // newest was deleted by the first merge, so here it is missing and broken is unreadable.
        // Neither can start the muxer.
        runCombine(new ArrayList<>(Arrays.asList(broken, newest)), null, null, out);
        // The list also holds the first merge's broadcast, so 2 means exactly one more finish.
        assertEquals(2, finished.size());
        assertTrue(new File(broken).exists());
    }

    @Test
    public void failedDownloadOfTheKeyAudioReports1005() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        try {
            List<Intent> errors = localBroadcasts(app, RecordBroadCastReceiver.ACTION_ERROR);
            // No segments are given and the local key audio does not exist, so the service has to
            // fetch the remote one, and that fetch fails.
            runCombine(new ArrayList<String>(), "http://files.example/download/missing",
                    AppPaths.getFilePath("not_here", ".m4a"), AppPaths.getFilePath("draw_1_out", ".m4a"));
            // The failure is reported off the test thread, so this polls up to 2000 times at 10 ms
            // (about 20 s), idling the main looper each time to deliver the broadcast.
            for (int i = 0; i < 2000 && errors.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("1005", errors.get(0).getStringExtra("errorCode"));
            assertEquals("draw_1", errors.get(0).getStringExtra("noteId"));
        } finally {
            System.clearProperty("app.server.url");
            server.stop();
        }
    }

    @Test
    public void unfinishedSegmentIsEncodedFromItsPcmForTheAction() throws IOException {
        NoteRepository repository = new NoteRepository(app);
        String pcm = AppPaths.getPcmPath("draw_2_seg");
        String m4a = AppPaths.getFilePath("draw_2_seg", ".m4a");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // 8820 zero bytes of PCM, stored under an audio task that is not yet finished.
            out.write(new byte[8820]);
        }
        repository.addAudioTask("draw_2", "task_1", m4a, pcm);

        EncodeDrawNoteAudioService.startEncode(app, "draw_2", "act1");
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(EncodeDrawNoteAudioService.class, intent).create().get().onHandleIntent(intent);

        // The assertion expects the encoded .m4a to be exactly as long as the PCM it came from.
        assertEquals(8820, new File(m4a).length());
        assertFalse(new File(pcm).exists());
        assertEquals(1, repository.getAudioTasks("draw_2").get(0).getStatu());
        // The upload task id is the action id with "_audioUrl" appended, and its file is the
        // encoded segment.
        assertEquals(m4a, repository.getUploadTask("draw_2", "act1_audioUrl").getLocalFilePath());
        // Nothing unfinished is left for a second request.
        EncodeDrawNoteAudioService.startEncode(app, "draw_2", "act2");
        intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(EncodeDrawNoteAudioService.class, intent).create().get().onHandleIntent(intent);
        // The segment's statu is now 1, so the second request finds nothing to encode and creates
        // no upload task for act2.
        assertNull(repository.getUploadTask("draw_2", "act2_audioUrl"));
    }
}
