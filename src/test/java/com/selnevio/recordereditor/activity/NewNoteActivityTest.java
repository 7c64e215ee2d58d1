/*
 * Runs NewNoteActivity against a local StandInServer that each test starts on a free port and
 * names through the app.server.url system property. User u1 is stored as logged in and the needed
 * permissions are granted. Helpers open the editor and signal its page as loaded, read back the
 * commands the editor sent to the page, and deliver page messages through the NoteApp JS
 * interface. The tests seed notes on the server and walk the list, type chooser and editor by
 * forwarding captured intents and results by hand. They then check the local database, the
 * server's log, the clipboard and the activities started.
 */
package com.selnevio.recordereditor.activity;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnoren.library.network.ServerSetting;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.UploadService;
import com.selnevio.utils.NoteDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import standin.StandInServer;

/**
 * The rich-text note editor, launched as the app launches it, against the stand-in server. Robolectric's WebView runs
 * no script: the page's messages go to the JS interface as the page sends them, and the commands sent to the page are
 * read from the WebView's last loaded URL.
 */
@RunWith(RobolectricTestRunner.class)
public class NewNoteActivityTest {
    /**
     * Shared with the helpers; its shadow records the services and activities the editor starts,
     * which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() then gives the address both the app and
        // the tests use.
        server = StandInServer.start(0);
        // Set before any activity is built; system properties are global to the JVM, so tearDown
        // clears it again.
        System.setProperty("app.server.url", server.url());
        // commit writes synchronously, so the user id is stored before the test's first activity
        // starts.
        app.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** The editor with its page loaded. */
    private static NewNoteActivity open(Intent intent) {
        // setup takes the editor through create, start, post-create, resume and becoming visible.
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        // The shadow WebView never reports a load by itself, so the test fires onPageFinished;
        // commands queued while the page loaded are only sent after this.
        shadowOf(editor.webView).getWebViewClient().onPageFinished(editor.webView, NewNoteActivity.PAGE);
        return editor;
    }

    private NewNoteActivity open() {
        return open(new Intent(app, NewNoteActivity.class));
    }

    /** What was last sent to the page. */
    private static String page(NewNoteActivity editor) {
        // Only the most recent loadUrl is kept, so the helpers below see the last batch of
        // commands sent, not earlier ones.
        return shadowOf(editor.webView).getLastLoadedUrl();
    }

    /** The commands ({cmd, args}) of what was last sent to the page. */
    private static List<JSONObject> commands(NewNoteActivity editor) {
        List<JSONObject> commands = new ArrayList<>();
        // Splitting on the trigger prefix leaves each command's JSON at the start of a piece. Text
        // before the first call does not begin with "{" and is skipped, so for X
        // jsBridge.trigger('postQuillCmd', {"cmd":"a"}); the pieces are "X " and {"cmd":"a"});.
        for (String part : page(editor).split("jsBridge\\.trigger\\('postQuillCmd', ")) {
            if (part.startsWith("{")) {
                // Cutting at the last ')' drops the call's closing parenthesis and what follows
                // it, so {"cmd":"a"}); becomes {"cmd":"a"}.
                commands.add(JSONObject.parseObject(part.substring(0, part.lastIndexOf(')'))));
            }
        }
        return commands;
    }

    private static String lastCommand(NewNoteActivity editor) {
        List<JSONObject> commands = commands(editor);
        // Returns null when nothing was sent, so await conditions can poll before the first
        // command without throwing.
        return commands.isEmpty() ? null : commands.get(commands.size() - 1).getString("cmd");
    }

    /** The object of the last insertObject command sent to the page. */
    private static JSONObject inserted(NewNoteActivity editor) {
        List<JSONObject> commands = commands(editor);
        // Throws IndexOutOfBoundsException on an empty list, so it is only called once an insert
        // has been seen.
        return commands.get(commands.size() - 1).getJSONArray("args").getJSONObject(0);
    }

    /** A message of the page, as it posts it. */
    private static void fromPage(NewNoteActivity editor, String label, String json) {
        ((NewNoteJsInterface) shadowOf(editor.webView).getJavascriptInterface("NoteApp")).postMessage(label, json);
        // Idling runs whatever handling the message posted to the main thread, so the assertions
        // that follow see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean selected(Activity activity, int id) {
        return activity.findViewById(id).isSelected();
    }

    private void saveOnServer(String json) throws Exception {
        // Seeds the server directly over HTTP, without the app, and asserts 200 so a failed seed
        // fails here rather than later in the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/newnote/savenote").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** A saved note of type 3 opened from the note list, with text to paste. */
    private NewNoteActivity openSavedNote() throws Exception {
        // The content field is itself a JSON string, hence the doubled escaping; the editor later
        // hands that inner string to the page as setContent's argument.
        saveOnServer("{\"title\":\"Minutes\",\"userid\":\"u1\",\"notetype\":\"3\",\"abstracttext\":\"agenda\","
                + "\"content\":\"{\\\"content\\\":\\\"<p>agenda</p>\\\"}\"}");
        final NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        // The list gets its notes from the server, so await polls until the seeded note has
        // arrived.
        await(() -> list.noteList.size() == 1);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.note_list);
        // Lets the RecyclerView bind and lay out its rows so getChildAt(0) returns the seeded
        // note's row.
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(2001, started.requestCode);
        // The extra goes on the intent the list built, so the editor opens the saved note with
        // text to paste, which shows up as the final insertPaste command.
        return open(started.intent.putExtra("insertContent", "pasted"));
    }

    @Test
    public void newTextNoteIsSavedSyncedAndListed() throws Exception {
        final NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        list.findViewById(R.id.new_note_type).performClick();
        // The shadow captures startActivityForResult instead of launching anything, so each next
        // activity is built by hand from the captured intent.
        ShadowActivity.IntentForResult toTypes = shadowOf(list).getNextStartedActivityForResult();
        SelectNoteTypeActivity types = Robolectric.buildActivity(SelectNoteTypeActivity.class, toTypes.intent).setup().get();
        types.findViewById(R.id.type_text_note).performClick();
        ShadowActivity.IntentForResult toEditor = shadowOf(types).getNextStartedActivityForResult();
        assertEquals(2001, toEditor.requestCode);
        NewNoteActivity editor = open(toEditor.intent);

        editor.findViewById(R.id.editor_save).performClick();
        // Saving first asks the page for its content; the page's answer is the saveNote message
        // delivered next.
        assertEquals("getContent", lastCommand(editor));
        fromPage(editor, "WEB_CLIENT_TO_APP", "{\"cmd\":\"saveNote\",\"data\":{\"title\":\"Shopping\",\"html\":\"<p>milk</p>\","
                + "\"isplaintext\":\"1\",\"abstracttext\":\"milk\"}}");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Reads the note back from the local database through the config NoteDatabaseHolder gives
        // for the app.
        NoteInfo saved = x.getDb(NoteDatabaseHolder.getInstance().getDaoConfig(app)).selector(NoteInfo.class).findFirst();
        assertEquals("Shopping", saved.getTitle());
        assertEquals("1", saved.getNoteType());
        // The stored content is a JSON object whose "content" key holds the page's html.
        assertEquals("<p>milk</p>", JSONObject.parseObject(saved.getContent()).getString("content"));

        // The sync the editor started sends the note to the server, which files it under its own id.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), sync.getComponent().getClassName());
        // Robolectric does not run started services, so the recorded intent is handed to
        // UploadService by hand; await then waits until the note's stored status is 2.
        Robolectric.buildIntentService(UploadService.class, sync).create().handleIntent();
        await(() -> x.getDb(NoteDatabaseHolder.getInstance().getDaoConfig(app)).selector(NoteInfo.class).findFirst().getStatu() == 2);

        // The result goes back through the type choice to the list, which reloads and shows the note.
        shadowOf(types).receiveResult(toEditor.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        types.findViewById(R.id.select_type_close).performClick();
        shadowOf(list).receiveResult(toTypes.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        await(() -> list.noteList.size() == 1 && "Shopping".equals(list.noteList.get(0).getTitle()));
    }

    @Test
    public void savedNoteOpensWithItsTitleTypeAndContent() throws Exception {
        NewNoteActivity editor = openSavedNote();
        assertEquals(app.getString(R.string.search_type3), ((TextView) editor.findViewById(R.id.editor_type)).getText());
        // Sent while the page loaded, they run in order once it has: content, title, then the pasted text.
        List<JSONObject> commands = commands(editor);
        // Joining the command names in order lets one assertion check both which commands were
        // sent and their order.
        assertEquals("[setContent, setTitle, insertPaste]", commands.stream().map(c -> c.getString("cmd")).collect(Collectors.toList()).toString());
        assertEquals("{\"content\":\"<p>agenda</p>\"}", commands.get(0).getJSONArray("args").getString(0));
        assertEquals("Minutes", commands.get(1).getJSONArray("args").getString(0));
        assertEquals("pasted", commands.get(2).getJSONArray("args").getString(0));

        // Saved again, it keeps its id and type.
        String id = ((NoteInfo) editor.getIntent().getParcelableExtra("noteInfo")).getNoteId();
        // This save carries only a title and html, with no isplaintext or abstracttext.
        fromPage(editor, "WEB_CLIENT_TO_APP", "{\"cmd\":\"saveNote\",\"data\":{\"title\":\"Minutes 2\",\"html\":\"<p>x</p>\"}}");
        NoteInfo saved = x.getDb(NoteDatabaseHolder.getInstance().getDaoConfig(app)).selector(NoteInfo.class).findFirst();
        assertEquals(id, saved.getNoteId());
        assertEquals("3", saved.getNoteType());
    }

    @Test
    public void formatAndSelectionReachTheFontPanelAndClipboard() throws Exception {
        NewNoteActivity editor = open();
        editor.findViewById(R.id.editor_font).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.font_pan).getVisibility());

        fromPage(editor, "NOTE_SELECTION_CHANGE", "{\"data\":{\"formater\":{\"bold\":true}},"
                + "\"range\":{\"index\":4,\"length\":0},\"oldRange\":{\"index\":0,\"length\":0}}");
        // A selection that arrives with a format selects the matching toolbar buttons and also
        // asks the page for the full format with getFormat.
        assertTrue(selected(editor, R.id.editor_bold));
        assertEquals("getFormat", lastCommand(editor));
        // The page's answer to getFormat, then a format applied in the page.
        fromPage(editor, "WEB_CLIENT_TO_APP", "{\"cmd\":\"format\",\"data\":{\"formater\":{\"italic\":true}},"
                + "\"range\":{\"index\":4,\"length\":2}}");
        // The answer replaces the state rather than adding to it, so italic turns on and bold
        // turns off.
        assertTrue(selected(editor, R.id.editor_italic));
        assertFalse(selected(editor, R.id.editor_bold));
        fromPage(editor, "WEB_CLIENT_TO_APP", "{\"cmd\":\"formatApply\",\"data\":{\"italic\":true,\"underline\":true}}");
        assertTrue(selected(editor, R.id.editor_underline));
        // A move into plain text drops the format kept from before; one that comes with a format keeps it.
        fromPage(editor, "WEB_CLIENT_TO_APP", "{\"cmd\":\"selectionChange\",\"range\":{\"index\":9,\"length\":0},"
                + "\"oldRange\":{\"index\":4,\"length\":0}}");
        assertFalse(selected(editor, R.id.editor_underline));
        assertFalse(selected(editor, R.id.editor_italic));

        fromPage(editor, "WEB_CLIENT_TO_APP", "{\"cmd\":\"clipboard\",\"data\":\"milk\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard command copies its data to the system clipboard as the primary clip.
        assertEquals("milk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        fromPage(editor, "WEB_CLIENT_TO_APP", "{\"cmd\":\"defaultClipboard\",\"data\":\"\"}");
        // A defaultClipboard with empty data leaves the clip copied before in place.
        assertEquals("milk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void insertsAnImageAVideoAndPickedResources() throws Exception {
        final NewNoteActivity editor = open();
        editor.findViewById(R.id.editor_insert).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.source_pan).getVisibility());

        // Image: picked in the gallery, compressed, uploaded, inserted.
        editor.findViewById(R.id.editor_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // Picking an image starts a gallery request with code 3111, which the result below
        // answers.
        assertEquals(3111, pick.requestCode);
        File photo = new File(app.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 PNG is written so the editor has an image to decode and compress.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The compression and upload finish later, so await polls until the insertObject reaches
        // the page.
        await(() -> "insertObject".equals(lastCommand(editor)));
        JSONObject image = inserted(editor);
        assertEquals("1", image.getString("fileType"));
        // The inserted url begins with the server's download address followed by the objectId of
        // the uploaded file.
        assertTrue(image.getString("url").startsWith("http://files.example/download/" + image.getString("objectId")));
        assertEquals(View.GONE, editor.findViewById(R.id.editor_progress).getVisibility());

        // Video: the recorded file's path is broadcast, uploaded and inserted.
        editor.findViewById(R.id.editor_video).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        File video = new File(app.getCacheDir(), "clip.mp4");
        // Six bytes of content, which come back as filesize 6 below.
        Files.write(video.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Waits on the suffix, since the last insert still holds the image and only a new video
        // insert changes it.
        await(() -> ".mp4".equals(inserted(editor).getString("suffix")));
        assertEquals("3", inserted(editor).getString("fileType"));
        assertEquals(6L, inserted(editor).getLongValue("filesize"));

        // Resources a picker returns under "1101": one insertObject each, with the editor's file-type code.
        editor.onActivityResult(NewNoteActivity.REQUEST_RESOURCE, Activity.RESULT_OK, new Intent().putExtra("1101",
                "[{\"fileName\":\"plan.pdf\",\"fileUrl\":\"http://files.example/download/p1\",\"resId\":\"p1\",\"fileType\":"
                        + VoiceNoteItem.Type.DOCUMENT.getValue() + "}]"));
        assertEquals("plan.pdf", inserted(editor).getString("title"));
        // The picker's DOCUMENT value comes out as fileType 4 in the object sent to the page.
        assertEquals(4, inserted(editor).getIntValue("fileType"));
        // A refused upload ends the progress too.
        server.route("/file-apis/upload", r -> Collections.singletonMap("status", "nofile"));
        int uploads = Collections.frequency(server.log, "POST /file-apis/upload");
        editor.findViewById(R.id.editor_image).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        await(() -> Collections.frequency(server.log, "POST /file-apis/upload") > uploads);
        await(() -> editor.findViewById(R.id.editor_progress).getVisibility() == View.GONE);
    }

    @Test
    public void openingAnInsertedFileStartsItsViewer() throws Exception {
        NewNoteActivity editor = open();
        // A view request for fileType 1 opens ViewImageActivity with the url as the first of its
        // images.
        fromPage(editor, "NOTE_VIEW_DATA", "{\"fileType\":1,\"url\":\"http://files.example/download/a\",\"title\":\"a.png\",\"objectId\":\"a\"}");
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://files.example/download/a", started.getStringArrayListExtra("images").get(0));

        // An openFile command on the other channel is routed the same way; fileType 4 opens
        // ViewSourceWebActivity with the objectId as resId.
        fromPage(editor, "WEB_CLIENT_TO_APP", "{\"cmd\":\"openFile\",\"fileType\":4,\"url\":\"http://files.example/download/d\","
                + "\"title\":\"plan.pdf\",\"objectId\":\"d\"}");
        started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewSourceWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("d", started.getStringExtra("resId"));

        fromPage(editor, "NOTE_VIEW_DATA", "{\"fileType\":3,\"url\":\"http://files.example/download/v\",\"title\":\"v.mp4\"}");
        assertEquals(PlayVideoActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // With an empty url nothing is started, and a loading toast shows instead.
        fromPage(editor, "NOTE_VIEW_DATA", "{\"fileType\":3,\"url\":\"\",\"title\":\"v.mp4\"}");
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(app.getString(R.string.note_detail_data_loading), ShadowToast.getTextOfLatestToast());

        // fileType 5 opens FolderDetailActivity with a VoiceNoteItem whose resId is the objectId.
        fromPage(editor, "NOTE_VIEW_DATA", "{\"fileType\":5,\"title\":\"Course\",\"objectId\":\"f1\"}");
        started = shadowOf(editor).getNextStartedActivity();
        assertEquals(FolderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("f1", ((VoiceNoteItem) started.getSerializableExtra("item")).getResId());
    }

    @Test
    public void keyboardShowsAndHidesTheToolbar() {
        NewNoteActivity editor = open();
        View content = editor.findViewById(android.R.id.content);
        int width = content.getWidth();
        int height = content.getHeight();
        View toolbar = editor.findViewById(R.id.editor_toolbar);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        // The source panel is opened first so the test can see a showing keyboard close it.
        editor.findViewById(R.id.editor_insert).performClick();

        // adjustResize: the content shrinks by the keyboard's height.
        content.layout(0, 0, width, height / 2);
        // Robolectric does not lay out on its own, so the new size is set by hand and the global
        // layout listener fired. At half the height, say 1000 down to 500, the editor counts the
        // keyboard as shown.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(editor.keyboardVisible);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.source_pan).getVisibility());
        content.layout(0, 0, width, height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(editor.keyboardVisible);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());

        // While the font panel shows, the toolbar stays.
        content.layout(0, 0, width, height / 2);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        editor.findViewById(R.id.editor_font).performClick();
        content.layout(0, 0, width, height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void sharingASavedNoteOpensTheChooserOrReportsFailure() throws Exception {
        NewNoteActivity editor = openSavedNote();
        editor.findViewById(R.id.editor_share).performClick();
        // With no real activities to resolve, Robolectric records the chooser intent as started.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String id = ((NoteInfo) editor.getIntent().getParcelableExtra("noteInfo")).getNoteId();
        String link = "https://notes.example/share/note/" + id + "/note_detail?appId=1000&s_noteId=" + id + "&sharebacktype=3";
        // The shared text starts with the title and the abstract text on their own lines and ends
        // with the link on its own line.
        assertTrue(text, text.startsWith("Minutes\nagenda\n") && text.endsWith("\n" + link));
        // The link opens the note's share page.
        assertTrue(new Scanner(new URL(ServerSetting.resolve(link)).openStream(), "UTF-8").useDelimiter("\\A").next().contains("<h1>Minutes</h1>"));

        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, so sharing fails and the editor shows its failure toast.
        shadowOf(app).checkActivities(true);
        editor.findViewById(R.id.editor_share).performClick();
        assertEquals(app.getString(R.string.play_share_failed), ShadowToast.getTextOfLatestToast());
    }
}
