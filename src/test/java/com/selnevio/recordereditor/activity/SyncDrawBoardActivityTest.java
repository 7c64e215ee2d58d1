/*
 * Runs SyncDrawBoardActivity end to end under Robolectric against a StandInServer started for each
 * test. setUp creates a RecorderService and registers its binder, so the board's bind to that
 * service reaches it. The board is opened from the type chooser or from the note list, and strokes
 * are dispatched through its frame. Results are read from the page list serialized in a .tmp file
 * in the storage dir, from the server's HTTP endpoints and from its request log. until() is the
 * shared wait loop and runs started IntentServices inline; tearDown ends the board before the
 * recorder.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.common.AppPaths;
import com.selnevio.core.views.drawingBoard.PathView;
import com.selnevio.core.views.drawingBoard.ScaleSketchView;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.NoteDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The drawing-board note opened from the type chooser, drawn on its real board, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncDrawBoardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Service starts that are not IntentServices, collected by until(); openNewNote expects the
     * first to carry recorderType 1.
     */
    private final List<Intent> recorderStarts = new ArrayList<>();
    private StandInServer server;
    private ServiceController<RecorderService> recorder;
    /**
     * Kept so tearDown can end the board's lifecycle; it stays null in a test that never launches
     * a board.
     */
    private ActivityController<SyncDrawBoardActivity> boardController;
    private SyncDrawBoardActivity board;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        app.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
        // The recorder the app starts and binds (Robolectric runs no service by itself).
        Intent start = new Intent(app, RecorderService.class).putExtra("recorderType", 1);
        // The service is created and given one start command (flags 0, start id 1) before any
        // board exists.
        recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        // A bind to the RecorderService component returns this instance's binder, so the board
        // talks to the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class), recorder.get().onBind(start));
    }

    @After
    public void tearDown() {
        // The board and the recorder end, so nothing of theirs runs on in the next test.
        if (boardController != null) {
            // The board is paused, stopped and destroyed before the recorder, so it does not
            // outlive the service it is bound to.
            boardController.pause().stop().destroy();
        }
        recorder.destroy();
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** Runs the services the app started and lets replies and worker threads arrive until the condition holds. */
    private void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so one that already holds returns at once.
        // Otherwise there are at most 500 rounds of at least 10 ms each, and the final assert
        // fails with "not reached".
        for (int i = 0; i < 500 && !condition.call(); i++) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // IntentServices are created and their intent is handled synchronously on this
                // thread; any other start, such as the recorder, is only recorded, because that
                // service already runs.
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
                } else {
                    recorderStarts.add(intent);
                }
            }
            // Idling the main looper delivers the callbacks that services and worker threads post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached", condition.call());
    }

    private void launch(Intent intent) {
        boardController = Robolectric.buildActivity(SyncDrawBoardActivity.class, intent).setup();
        board = boardController.get();
    }

    /** Opens a new drawing note from the type chooser and waits until its recording runs. */
    private void openNewNote(String extraKey, Serializable extra) throws Exception {
        SelectNoteTypeActivity chooser = Robolectric.setupActivity(SelectNoteTypeActivity.class);
        chooser.findViewById(R.id.type_draw_note).performClick();
        // The chooser's own intent is used, so the board gets the chooser's extras; any extra from
        // the test is added before launch.
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        if (extraKey != null) {
            intent.putExtra(extraKey, extra);
        }
        launch(intent);
        // Advancing the main clock by five seconds lets delayed start-up tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The note is ready once the board lock view is gone and the recorder has been started.
        until(() -> board.findViewById(R.id.board_lock).getVisibility() == View.GONE && !recorderStarts.isEmpty());
        assertEquals(1, recorderStarts.get(0).getIntExtra("recorderType", 0));
    }

    /** A finger stroke on the board, through the screen's own views. */
    private void stroke(float... xy) {
        // Coordinates are x,y pairs. The first pair is the DOWN event, the middle pairs are MOVE
        // events and the last pair is the UP event. So stroke(100, 40) is a tap: DOWN and UP at
        // the same point. All events share time t.
        ViewGroup frame = board.findViewById(R.id.board_frame);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** The pages the app keeps for the note on storage (none while it is being written). */
    @SuppressWarnings("unchecked")
    private static List<Map> pages() {
        // listFiles returns null if the folder is missing. Only the first .tmp file is read. Any
        // failure, including a missing or partly written file, gives an empty list, so callers
        // simply poll again.
        File[] files = new File(AppPaths.getStorageDir()).listFiles((dir, name) -> name.endsWith(".tmp"));
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[0]))) {
            return (List<Map>) in.readObject();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The pages once they hold the given number of actions each. */
    private List<Map> pagesWith(Integer... actions) throws Exception {
        List<List<Map>> read = new ArrayList<>();
        until(() -> {
            // Each poll puts its read at index 0, so the list returned is the newest read.
            read.add(0, pages());
            List<Integer> counts = new ArrayList<>();
            for (Map page : read.get(0)) {
                counts.add(((List) page.get("drawActions")).size());
            }
            // Counts are drawActions sizes per page in order, so pagesWith(1, 1) waits for two
            // pages with one action each.
            return counts.equals(Arrays.asList(actions));
        });
        return read.get(0);
    }

    /** The data of the page's last action. */
    private static Map lastData(Map page) {
        List<Map> actions = (List<Map>) page.get("drawActions");
        return (Map) actions.get(actions.size() - 1).get("data");
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private void click(int id) {
        board.findViewById(id).performClick();
    }

    private void choose(int choices, int position) {
        ((ViewGroup) board.findViewById(choices)).getChildAt(position).performClick();
    }

    @Test
    public void newNoteRecordsStrokesAndTextBoxesThenIsSavedAndListed() throws Exception {
        openNewNote(null, null);
        // A three-point horizontal pen stroke at y 60.
        stroke(60, 60, 110, 60, 160, 60);
        // A text box: a tap on the board adds it, a glyph written on the pad goes in.
        click(R.id.tool_text);
        // The main clock is advanced 100 ms after the text tool is chosen, before the tap that
        // adds the box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        stroke(100, 40);
        assertNotNull(board.findViewById(R.id.character_editor));
        ScaleSketchView pad = board.findViewById(R.id.character_pad);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN, ACTION_MOVE and ACTION_UP are 0, 2 and 1, so the glyph is drawn at x
            // 20, 60 and then 40, all at y 30.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20 + 20 * action, 30, 0));
        }
        click(R.id.character_insert);
        click(R.id.character_done);
        click(R.id.top_menu_save);
        // The progress bar shows as soon as save is clicked, before the upload finishes.
        assertEquals(View.VISIBLE, board.findViewById(R.id.progress_bar).getVisibility());
        // Waits for both the board finishing and the save request appearing in the server log.
        until(() -> board.isFinishing() && server.log.contains("POST /newnote/savenote"));
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());

        // The server has the note, its page with the image, the audio and both actions timed from the recording.
        until(() -> get("/newnote/compoundsearch?userid=u1").contains("audioUrl"));
        JSONObject note = JSON.parseObject(get("/newnote/compoundsearch?userid=u1"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("7", note.getString("noteType"));
        JSONObject page = JSON.parseObject(note.getString("content"))
                .getJSONArray("dataUnits").getJSONObject(0);
        // The page image's bytes are on the file server.
        byte[] image = Files.readAllBytes(new File(page.getString("imagePath")).toPath());
        // The id is the SHA-1 of the image bytes as 40 hex digits, zero-padded on the left by
        // %040x.
        String imageId = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(image)));
        assertEquals(image.length, get("/download/" + imageId).length());
        assertTrue(page.getString("audioUrl"), page.getString("audioUrl").contains("files.example/download/"));
        JSONArray actions = page.getJSONArray("drawActions");
        // Action type 1 is the pen stroke and type 4 is the text box, which carries a brushImage.
        assertEquals(1, actions.getJSONObject(0).getIntValue("type"));
        assertEquals(4, actions.getJSONObject(1).getIntValue("type"));
        assertNotNull(actions.getJSONObject(1).getJSONObject("data").getString("brushImage"));
        for (int i = 0; i < 2; i++) {
            double start = actions.getJSONObject(i).getJSONObject("data").getDoubleValue("startTime");
            // Both actions are timed from the start of the recording, so their start times lie
            // between 0 and 60.
            assertTrue("startTime " + start, start >= 0 && start < 60);
        }

        // The list shows it.
        NoteListActivity list = Robolectric.setupActivity(NoteListActivity.class);
        until(() -> list.noteList.size() == 1);
        assertEquals(note.getString("title"), list.noteList.get(0).getTitle());
    }

    @Test
    public void strokeWidthColourAndEraserChangeThePenAndTheSameValueOnlyHides() throws Exception {
        openNewNote(null, null);
        View strokePanel = board.findViewById(R.id.stroke_setting_layout);
        click(R.id.tool_stroke);
        assertEquals(View.VISIBLE, strokePanel.getVisibility());
        // Width option 3 gives a pen weight of 55; choosing it also hides the panel.
        choose(R.id.stroke_width_layout, 3);
        assertEquals(View.GONE, strokePanel.getVisibility());
        click(R.id.tool_stroke);
        choose(R.id.stroke_color_layout, 1);
        stroke(60, 60, 160, 60);
        // The page is read once its first page holds one action, and that action's data shows the
        // chosen weight, colour index 1 as "#ff3b30", and graphtype 1 for the pen.
        Map pen = lastData(pagesWith(1).get(0));
        assertEquals(55f, pen.get("weight"));
        assertEquals("#ff3b30", pen.get("color"));
        assertEquals(1, pen.get("graphtype"));

        // The same colour again only hides the panel.
        click(R.id.tool_stroke);
        // Choosing the colour that is already set only closes the panel; the index stays 1.
        choose(R.id.stroke_color_layout, 1);
        assertEquals(View.GONE, strokePanel.getVisibility());
        assertEquals(1, board.drawNoteController.getStrokeColorIndex());

        click(R.id.tool_eraser);
        // Eraser option 2 gives weight 45; the erase joins the same page as its second action,
        // with graphtype 2.
        choose(R.id.eraser_setting_layout, 2);
        assertEquals(View.GONE, board.findViewById(R.id.eraser_setting_layout).getVisibility());
        stroke(60, 60, 160, 60);
        Map eraser = lastData(pagesWith(2).get(0));
        assertEquals(45f, eraser.get("weight"));
        assertEquals(2, eraser.get("graphtype"));
    }

    @Test
    public void aPageThatCannotBeWrittenEndsTheProgressAndSaysSo() throws Exception {
        openNewNote(null, null);
        stroke(60, 60, 160, 60);
        // The image folder is a file now, so the page's picture cannot be written.
        File images = new File(AppPaths.getImageDir());
        // The empty image folder is deleted and replaced by a plain file of the same name; the
        // assert fails if either step does not happen.
        assertTrue(images.delete() && images.createNewFile());
        click(R.id.top_menu_save);
        until(() -> board.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // After the failure the progress bar is hidden, a "failed" toast shows and the board stays
        // open.
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertFalse(board.isFinishing());
    }

    private Bitmap background() {
        // The first child of the sketch view is the PathView that holds the background image.
        return ((PathView) ((ViewGroup) board.findViewById(R.id.sketch_view)).getChildAt(0)).getBackgroundImage();
    }

    /** A photo file of the given colour. */
    private static File photo(File file, int color) throws Exception {
        // A 40 by 30 bitmap filled with a single colour, so any pixel, such as (5, 5), reads back
        // as that colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Chooses Photo, then the album or the camera: the page is saved, the board cleared and the picker started. */
    private ShadowActivity.IntentForResult pick(int source) throws Exception {
        click(R.id.tool_photo);
        click(source);
        // The picker starts only after the page is saved and the board is cleared, so the board
        // must be empty by then.
        until(() -> shadowOf(board).peekNextStartedActivityForResult() != null);
        assertTrue(board.<ScaleSketchView>findViewById(R.id.sketch_view).isEditorEmpty());
        return shadowOf(board).getNextStartedActivityForResult();
    }

    @Test
    public void aBackgroundPhotoFromTheAlbumOrCameraIsUploadedAndShownUnderTheStrokes() throws Exception {
        openNewNote(null, null);
        stroke(60, 60, 160, 60);
        ShadowActivity.IntentForResult album = pick(R.id.photo_album);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = photo(new File(app.getCacheDir(), "picked.png"), Color.RED);
        // The picked photo is returned as a file URI in the result data.
        shadowOf(board).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Waits until a background is shown and at least two requests have reached the server.
        until(() -> background() != null && server.log.size() >= 2);
        long uploaded = System.currentTimeMillis();
        // A further 300 ms of wall-clock time passes before the background pixel is checked.
        until(() -> System.currentTimeMillis() - uploaded > 300);
        assertEquals(Color.RED, background().getPixel(5, 5));
        stroke(60, 60, 160, 60);
        // The page before the photo was kept with its image; the photo's page has its strokes over the uploaded photo.
        List<Map> pages = pagesWith(1, 1);
        assertNotNull(pages.get(0).get("imagePath"));
        assertTrue(String.valueOf(lastData(pages.get(1)).get("backgroundImg")).startsWith("http://files.example/download/"));

        ShadowActivity.IntentForResult camera = pick(R.id.photo_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is given an output URI; the test writes a green photo where that URI's last
        // segment names the file, before it delivers the result.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.elnoren.mobile.fileprovider", output.getAuthority());
        photo(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), Color.GREEN);
        shadowOf(board).receiveResult(camera.intent, Activity.RESULT_OK, null);
        until(() -> background() != null && background().getPixel(5, 5) == Color.GREEN);
    }

    private JSONArray messages(String syncCode) throws Exception {
        return JSON.parseObject(get("/logserver/messageconsumer?key=" + syncCode)).getJSONArray("data");
    }

    @Test
    public void liveSyncMakesACodeAndPushesTheStrokesUntilStopped() throws Exception {
        HashMap<String, Object> shareParams = new HashMap<>();
        shareParams.put("classid", "class-7");
        openNewNote("shareParams", shareParams);
        // The note started with the parameters.
        NoteInfo note = x.getDb(NoteDatabaseHolder.getInstance().getDaoConfig(app)).selector(NoteInfo.class).findFirst();
        assertEquals("class-7", note.getClassid());
        assertEquals("7", note.getNoteType());

        stroke(60, 60, 160, 60);
        click(R.id.top_menu_to_sync);
        TextView code = board.findViewById(R.id.sync_code_tv);
        until(() -> code.getVisibility() == View.VISIBLE);
        // The sync code is the prefix "sync_" followed by the digits of the shown text; for
        // example, "Code 12 34" becomes "sync_1234".
        String syncCode = "sync_" + code.getText().toString().replaceAll("\\D", "");
        assertTrue(get("/logserver/issynccodeexist?synccode=" + syncCode).contains("true"));

        // The stroke drawn before the code goes out with the next one.
        stroke(60, 100, 160, 100);
        // Both strokes reach the server: the one drawn before sync started, and the new one.
        until(() -> messages(syncCode).size() == 2);
        List<Integer> heights = new ArrayList<>();
        for (Object message : messages(syncCode)) {
            // Each message is a JSON string; the y of its first point tells the strokes apart.
            heights.add(JSON.parseObject((String) message).getJSONObject("data").getJSONArray("point").getJSONArray(0).getIntValue(1));
        }
        // Messages may arrive in either order, so the heights are sorted before they are compared.
        heights.sort(null);
        assertEquals(Arrays.asList(60, 100), heights);

        // A second click stops sync and hides the code at once; the server then reports the code
        // as gone.
        click(R.id.top_menu_to_sync);
        assertEquals(View.GONE, code.getVisibility());
        until(() -> get("/logserver/issynccodeexist?synccode=" + syncCode).contains("false"));
        stroke(60, 140, 160, 140);
        // The third stroke still reaches the local page, but no new message is pushed.
        pagesWith(3);
        assertEquals(2, messages(syncCode).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedDrawingNoteReopensThroughItsPagesAndTheBoardReplaysThem() throws Exception {
        // A saved note: one page with its stroke, over a photo whose upload has not gone through yet.
        String photoPath = photo(new File(app.getCacheDir(), "bg.png"), Color.BLUE).getPath();
        NoteInfo note = new NoteInfo();
        note.setNoteId("n-77");
        note.setUserId("u1");
        note.setTitle("Old drawing");
        note.setNoteType("7");
        note.setStatu(1);
        // One page with duration 12000 and one red pen stroke, over a background given as a local
        // file path.
        note.setContent("{\"title\":\"Old drawing\",\"dataUnits\":[{\"actionId\":\"a1\",\"duration\":12000,\"backgroundImg\":\""
                + photoPath + "\",\"drawActions\":[{\"type\":1,\"data\":{\"weight\":45,\"color\":\"#ff3b30\",\"point\":[[10,10],[80,40]]}}]}]}");
        new NoteRepository(app).insertNote(note);

        NoteListActivity list = Robolectric.setupActivity(NoteListActivity.class);
        until(() -> list.noteList.size() == 1);
        RecyclerView rows = list.findViewById(R.id.note_list);
        // Clicking the row opens the board for a result; the board then starts its page manager by
        // itself.
        rows.getChildAt(0).performClick();
        launch(shadowOf(list).getNextStartedActivityForResult().intent);
        until(() -> shadowOf(board).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult manage = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(SyncDrawBoardManageActivity.REQUEST_CODE, manage.requestCode);
        assertEquals("n-77", manage.intent.getStringExtra("noteId"));

        SyncDrawBoardManageActivity pages = Robolectric.buildActivity(SyncDrawBoardManageActivity.class, manage.intent).setup().get();
        ListView pageList = pages.findViewById(R.id.manage_pages);
        assertEquals(1, pageList.getCount());
        // The 12000 duration is listed as 00:00:12.
        assertEquals("Page 1: 00:00:12", pageList.getAdapter().getItem(0));
        // Clicking the page finishes the manager, and its result is delivered to the board.
        pageList.performItemClick(pageList.getChildAt(0), 0, 0);
        assertTrue(pages.isFinishing());
        shadowOf(board).receiveResult(manage.intent, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());

        // The page's stroke is back, under its photo; the recording goes on and what is drawn next joins that page.
        assertFalse(board.<ScaleSketchView>findViewById(R.id.sketch_view).isEditorEmpty());
        until(() -> background() != null && background().getPixel(5, 5) == Color.BLUE);
        // In its saved colour and width: red 15 px off its line.
        assertEquals(Color.parseColor("#ff3b30"), board.<ScaleSketchView>findViewById(R.id.sketch_view).captureBitmap().getPixel(39, 39));
        // The main clock is advanced two seconds so the board can remove its lock before new
        // strokes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        until(() -> board.findViewById(R.id.board_lock).getVisibility() == View.GONE);
        stroke(60, 60, 160, 60);
        // The new stroke joins the reopened page a1 as its second action.
        assertEquals("a1", pagesWith(2).get(0).get("actionId"));
        stroke(60, 100, 160, 100);
        pagesWith(3);
    }
}
