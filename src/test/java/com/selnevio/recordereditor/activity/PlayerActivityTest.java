/*
 * Opens saved voice notes in PlayerActivity by clicking their row in NoteListActivity.
 * MediaPlayerService and CacheAudioService are registered with Robolectric's shadow application,
 * so the activity's bindService calls connect to real service instances. Audio durations come from
 * media info registered with ShadowMediaPlayer per file path, and note content is a JSON list of
 * timed items that the player turns into rows. Tests tap rows to seek, open viewers, pause and
 * resume, and read the player's status from the held service. One test checks that opening a note
 * removes leftover recording files and task rows and reports the outcome by toast.
 */
package com.selnevio.recordereditor.activity;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.common.AppPaths;
import com.selnevio.core.xutils.DbManager;
import com.selnevio.core.xutils.x;
import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.CacheAudioService;
import com.selnevio.recordereditor.service.MediaPlayerService;
import com.selnevio.utils.DoubleClickGuard;
import com.selnevio.utils.NoteDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import standin.StandInServer;

/** A saved voice note opened from the note list in the player, with the services bound as the system binds them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service instance whose binder the activity receives, kept so tests can read its playback
     * status directly.
     */
    private MediaPlayerService player;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, its URL published through app.server.url, and u1 as the
        // logged-in user.
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        app.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
        // Created but not started: the activity reaches the player only through the binder from
        // onBind, registered just below.
        player = Robolectric.buildService(MediaPlayerService.class).create().get();
        bindable(MediaPlayerService.class, player.onBind(null));
        // The cache service is registered the same way; its instance is not kept.
        bindable(CacheAudioService.class, Robolectric.buildService(CacheAudioService.class).create().get().onBind(null));
        // Clears the static double-click state so the first tap of each test counts.
        DoubleClickGuard.reset();
    }

    /** The system's part: the app's bindService of this class gets this binder. */
    private void bindable(Class<?> service, IBinder binder) {
        // Matches an intent that targets this service class; without the registration bindService
        // finds no service to connect to.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    @After
    public void stopServer() {
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** Rows: 0 user, 1 title, 2 |0s, 3 Intro, 4 |10s, 5 Topic, 6 |20s, 7 image, 8 |30s, 9 document, 10 |40s, 11 video. */
    private static String content(String audio) {
        // recordTime is 60 and the items start every 10 s from 0 to 40 s. The image's local path
        // does not exist, so only its fileUrl can be used. fileType 1 gives the two text rows, 2
        // the image, 5 the document and 3 the video.
        return "{\"recordFileUrl\":\"" + audio + "\",\"recordTime\":60,\"noteObjects\":["
                + "{\"fileType\":1,\"fileContent\":\"Intro\",\"startTime\":\"00:00:00\"},"
                + "{\"fileType\":1,\"fileContent\":\"Topic\",\"startTime\":\"00:00:10\"},"
                + "{\"fileType\":2,\"fileName\":\"board.png\",\"startTime\":\"00:00:20\","
                + "\"localFileUrl\":\"/missing/board.png\",\"fileUrl\":\"http://files.example/download/board\"},"
                + "{\"fileType\":5,\"fileName\":\"notes.pdf\",\"startTime\":\"00:00:30\",\"fileUrl\":\"http://files.example/download/doc\"},"
                + "{\"fileType\":3,\"fileName\":\"clip.mp4\",\"startTime\":\"00:00:40\",\"fileUrl\":\"http://files.example/download/clip\"}]}";
    }

    /** A recorded note of this device: its audio file (60 s to the player) and the note row. */
    private File saveLocally(String id, String title) throws Exception {
        // The file holds a single byte. Playback runs against ShadowMediaPlayer, which reports the
        // 60000 ms duration registered for this path, with preparation delay 0, instead of reading
        // the file.
        File audio = new File(app.getFilesDir(), id + ".m4a");
        Files.write(audio.toPath(), new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Status 4, with the local file's path as recordFileUrl, so the audio is already on the
        // device.
        save(id, "u1", title, 4, content(audio.getPath()));
        return audio;
    }

    private void save(String id, String userId, String title, int statu, String content) {
        NoteInfo note = new NoteInfo();
        note.setNoteId(id);
        note.setUserId(userId);
        note.setTitle(title);
        // Type "2" is the type these tests expect the list to open in PlayerActivity.
        note.setNoteType("2");
        note.setStatu(statu);
        note.setUpdateTime("2030-01-01 10:00:00");
        note.setContent(content);
        new NoteRepository(app).insertNote(note);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlayerActivity openFromList(String title) throws Exception {
        // Built with the default list intent; notes load asynchronously, so the loop below polls
        // for the row.
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.note_list);
        View row = null;
        // Up to 2000 rounds of idle plus a 10 ms sleep, about 20 s; if the title never appears,
        // row stays null and performClick throws, failing the test.
        for (int i = 0; i < 2000 && row == null; i++) {
            idle();
            Thread.sleep(10);
            for (int r = 0; r < rows.getChildCount(); r++) {
                if (title.equals(((TextView) rows.getChildAt(r).findViewById(R.id.note_title)).getText().toString())) {
                    row = rows.getChildAt(r);
                }
            }
        }
        row.performClick();
        // The row starts the player with a plain startActivity. Robolectric only records the
        // intent, so the player is built from it here, carrying the extras the list set.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void tap(PlayerActivity activity, int position) {
        DoubleClickGuard.reset();
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view and the looper idled before clicking.
        activity.itemList.scrollToPosition(position);
        idle();
        activity.itemList.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Whether row p shows the playing colour. */
    private static boolean shownPlaying(PlayerActivity activity, int p) {
        idle();
        // getCurrent() resolves a state-list background to the drawable now shown; only a
        // ColorDrawable in the voice_playing colour counts as marked.
        Drawable shown = activity.itemList.findViewHolderForAdapterPosition(p).itemView.getBackground().getCurrent();
        return shown instanceof ColorDrawable && ((ColorDrawable) shown).getColor() == activity.getColor(R.color.voice_playing);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheNoteAndATappedRowSeeksToItsTime() throws Exception {
        saveLocally("voice_lecture", "Lecture");
        PlayerActivity activity = openFromList("Lecture");
        assertEquals("Lecture", text(activity, R.id.player_title));
        // 12 rows: the user and title rows plus a time row before each of the five items, as
        // listed on content().
        assertEquals(12, activity.adapter.getItemCount());
        assertEquals(PlayerUtils.Status.PREPARED, player.getStatus());
        // 60000 ms from the registered media info, formatted as 00:01:00.
        assertEquals("00:01:00", text(activity, R.id.player_duration));

        // Row 5 is Topic at 00:00:10. The tap seeks there and starts playback, so progress is 10
        // of 60 s (16.67%), kept as 16, and the time row 4 above it is marked.
        tap(activity, 5);
        assertEquals(PlayerUtils.Status.PLAYING, player.getStatus());
        assertEquals(activity.getString(R.string.player_pause), text(activity, R.id.player_toggle));
        assertEquals(16, activity.progressView.getProgress());
        // The list marks the time the row is under.
        assertTrue(shownPlaying(activity, 4));
        assertEquals("00:00:10", text(activity, R.id.player_time));

        // Ticks: past 20 s the list marks the 20 s time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(text(activity, R.id.player_time).startsWith("00:00:2"));
        assertFalse(shownPlaying(activity, 4));
        assertTrue(shownPlaying(activity, 6));

        // The same toggle pauses, and its label goes back to the play text.
        activity.toggleButton.performClick();
        assertEquals(PlayerUtils.Status.PAUSED, player.getStatus());
        assertEquals(activity.getString(R.string.player_play), text(activity, R.id.player_toggle));
    }

    @Test
    public void aServerNotesAudioIsDownloadedFirst() throws Exception {
        byte[] bytes = {7, 7, 7};
        // The audio is uploaded first and its returned URL used as recordFileUrl, so the note's
        // audio exists only on the server.
        String url = ViewersTest.upload(app, bytes);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/newnote/savenote").openConnection();
        connection.setDoOutput(true);
        JSONObject note = new JSONObject();
        note.put("title", "Seminar");
        note.put("userid", "u1");
        note.put("notetype", "2");
        note.put("updatetime", "2030-01-01 10:00:00");
        note.put("content", content(url));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(note.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response using the \A delimiter; its data field is the id the server
        // assigned to the note.
        String id = JSONObject.parseObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getString("data");
        // The cached name is the id plus the update time with separators dropped: 2030-01-01
        // 10:00:00 becomes 20300101100000. The 30000 ms media info is registered for this path, so
        // a 00:00:30 duration shows the player loaded the cached copy.
        File cached = new File(AppPaths.getAudioDir() + id + "_20300101100000.m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));

        PlayerActivity activity = openFromList("Seminar");
        await(() -> player.getStatus() == PlayerUtils.Status.PREPARED);
        // The cached file holds the three uploaded bytes, so the audio was downloaded before it
        // was played.
        assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));
        assertEquals("00:00:30", text(activity, R.id.player_duration));
        // The loading state view is hidden once preparation completes.
        assertEquals(View.GONE, activity.stateView.getVisibility());
    }

    @Test
    public void itemsOpenTheirViewersAndPlaybackResumesOnReturn() throws Exception {
        saveLocally("voice_tour", "Tour");
        PlayerActivity activity = openFromList("Tour");
        ShadowActivity shadow = shadowOf(activity);
        // Row 3, Intro at 0 s, starts playback so the later checks can see whether each viewer
        // pauses it.
        tap(activity, 3);
        assertEquals(PlayerUtils.Status.PLAYING, player.getStatus());

        // The image's file is missing here: the viewer gets its URL.
        tap(activity, 7);
        Intent image = shadow.getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(Arrays.asList("http://files.example/download/board"), image.getStringArrayListExtra("images"));
        assertEquals(0, image.getIntExtra("current", -1));

        // Row 9, the document, opens ViewSourceWebActivity for result while playback continues.
        tap(activity, 9);
        ShadowActivity.IntentForResult document = shadow.getNextStartedActivityForResult();
        assertEquals(ViewSourceWebActivity.class.getName(), document.intent.getComponent().getClassName());
        assertEquals(PlayerUtils.Status.PLAYING, player.getStatus());

        // Row 11, the video, opens PlayVideoActivity for result with its fileUrl, under request
        // code REQUEST_VIEW_SOURCE, and pauses playback.
        tap(activity, 11);
        ShadowActivity.IntentForResult video = shadow.getNextStartedActivityForResult();
        assertEquals(PlayVideoActivity.class.getName(), video.intent.getComponent().getClassName());
        assertEquals("http://files.example/download/clip", video.intent.getStringExtra("url"));
        assertEquals(PlayerActivity.REQUEST_VIEW_SOURCE, video.requestCode);
        assertEquals(PlayerUtils.Status.PAUSED, player.getStatus());

        // Returning from the video, even with RESULT_CANCELED, resumes playback.
        shadow.receiveResult(video.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PlayerUtils.Status.PLAYING, player.getStatus());
    }

    private PlayerActivity unfinishedRecording(String id, String userId) {
        // Saves a note with status 5, its id as title and empty content, then opens the player
        // directly with a noteId extra instead of going through the list.
        save(id, userId, id, 5, "{}");
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("noteId", id)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void openingANoteClearsItsRecordingLeftoversAndReportsAFailure() throws Exception {
        // Recording leftovers: a segment file and a PCM file referenced by an AudioTask row, plus
        // a temp file named after the note id.
        File segment = new File(app.getFilesDir(), "segment.m4a");
        File pcm = new File(app.getFilesDir(), "segment.pcm");
        File restore = new File(AppPaths.getTempDir() + "voice_kept.tmp");
        for (File file : new File[]{segment, pcm, restore}) {
            Files.write(file.toPath(), new byte[]{1});
        }
        // Opens the database that NoteRepository reads, through the shared DaoConfig, so the task
        // row can be inserted directly.
        DbManager db = x.getDb(NoteDatabaseHolder.getInstance().getDaoConfig(app));
        AudioTask task = new AudioTask();
        task.setAudioId("a1");
        task.setNoteId("voice_kept");
        task.setCreateTime("2030-01-01 10:00:00");
        task.setLocalFilePath(segment.getPath());
        task.setLocalPcmFilePath(pcm.getPath());
        db.saveOrUpdate(task);
        saveLocally("voice_kept", "Kept");

        openFromList("Kept");
        // All three files are gone and the note has no task rows left after opening; the latest
        // toast is the success message.
        assertFalse(segment.exists() || pcm.exists() || restore.exists());
        assertTrue(new NoteRepository(app).getAudioTasks("voice_kept").isEmpty());
        assertEquals("删除异常数据成功", ShadowToast.getTextOfLatestToast());

        // An unfinished recording without audio is deleted and the player closes; one of another account cannot be.
        assertTrue(unfinishedRecording("voice_mine", "u1").isFinishing());
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals(null, new NoteRepository(app).getNote("voice_mine"));
        assertFalse(unfinishedRecording("voice_other", "u2").isFinishing());
        assertTrue(ShadowToast.showedToast("删除失败"));

        // The task rows cannot be deleted: reported as a failure.
        db.getDatabase().execSQL("CREATE TRIGGER kept BEFORE DELETE ON audiotask BEGIN SELECT RAISE(ABORT, 'kept'); END");
        // The same task object, now pointing at voice_broken, is saved again so that note has a
        // task row to delete.
        task.setNoteId("voice_broken");
        db.saveOrUpdate(task);
        saveLocally("voice_broken", "Broken");
        openFromList("Broken");
        assertEquals("删除异常数据失败", ShadowToast.getTextOfLatestToast());
    }
}
