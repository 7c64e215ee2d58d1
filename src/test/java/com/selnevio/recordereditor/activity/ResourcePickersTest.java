/*
 * Tests the resource pickers started from NewNoteActivity's insert panel, and the cloud folder
 * page, against files uploaded to the local server in setUp: syllabus.pdf at the root, week1.png
 * in Lectures and lab.mp4 in Lectures/Labs. Lists load asynchronously, so awaitShown polls the
 * shown names, folders before files, until they match. fromPanel records the editor and the start
 * request that backToEditor later needs, so a test calls fromPanel before backToEditor.
 * backToEditor returns the picker's result and reads what the editor inserts from the scripts it
 * queues.
 */
package com.selnevio.recordereditor.activity;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.NetResourceAdapter;
import com.selnevio.recordereditor.entity.NetResource;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandInServer;

/** The resource pickers and the cloud folder page, over files stored on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePickersTest {
    /**
     * Set by fromPanel and read by backToEditor; the page test sets editor itself.
     */
    private StandInServer server;
    private NewNoteActivity editor;
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        // Three levels, so the tests can go down two folders and back up.
        upload(null, "syllabus.pdf");
        upload("Lectures", "week1.png");
        upload("Lectures/Labs", "lab.mp4");
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** Uploads a file (its name as its bytes) into the folder path, as the file server takes it. */
    private void upload(String folder, String name) throws Exception {
        // The file's bytes are its own name as text/plain; the folder part is left out for a file
        // at the root.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.get("text/plain"), name));
        if (folder != null) {
            form.addFormDataPart("folder", folder);
        }
        // execute() is synchronous, so each file is stored before the next upload and before any
        // picker opens; close() releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/file-apis/upload").post(form.build()).build())
                .execute().close();
    }

    /** The names the list shows, top to bottom, each with "+" when ticked. */
    private static String shown(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.radio_btn);
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.net_resource_name)).getText()
                    + (box != null && box.isChecked() ? "+" : ""));
        }
        return String.join(",", names);
    }

    private static void awaitShown(Activity activity, int listId, String names) throws Exception {
        // The i == 0 term runs the body at least once even when the names already match; otherwise
        // it polls up to 2000 times, 10 ms apart (about 20 seconds), and the assertion then shows
        // the difference.
        for (int i = 0; i < 2000 && !names.equals(shown(activity, listId)) || i == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(names, shown(activity, listId));
    }

    /**
     * The row index counts only attached children of the list.
     */
    private static void tap(Activity activity, int listId, int row, int partId) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(row).findViewById(partId).performClick();
    }

    /** Taps the picker's button on the editor's resource panel and starts the picker as the editor asks. */
    private <T extends Activity> T fromPanel(Class<T> picker, int button) {
        // Opens the insert panel first; the picker buttons are clicked on that panel.
        editor = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        editor.findViewById(R.id.editor_insert).performClick();
        editor.findViewById(button).performClick();
        started = shadowOf(editor).getNextStartedActivityForResult();
        // The editor must start the picker with REQUEST_RESOURCE, since the result is delivered
        // back under that request.
        assertEquals(NewNoteActivity.REQUEST_RESOURCE, started.requestCode);
        return Robolectric.buildActivity(picker, started.intent).setup().get();
    }

    /** Hands the closed picker's result to the editor; returns the objects the editor then inserts into its page. */
    private List<JSONObject> backToEditor(Activity picker) {
        assertTrue(picker.isFinishing());
        // The result intent may be null, as after a close; the editor then inserts nothing.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        List<JSONObject> inserted = new ArrayList<>();
        for (String script : editor.pendingScripts) {
            // Each script wraps one JSON object in a call, so the text from the first '{' up to,
            // not including, the last ')' is that object, and only its first args element is kept.
            JSONObject command = JSONObject.parseObject(script.substring(script.indexOf('{'), script.lastIndexOf(')')));
            if ("insertObject".equals(command.getString("cmd"))) {
                inserted.add(command.getJSONArray("args").getJSONObject(0));
            }
        }
        return inserted;
    }

    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void picksCloudResourcesByFolderTypeAndKeyword() throws Exception {
        NetResourceActivity picker = fromPanel(NetResourceActivity.class, R.id.editor_cloud);
        int list = R.id.net_resource_list;
        // At the root the list shows the Lectures folder, then the root's file.
        awaitShown(picker, list, "Lectures,syllabus.pdf");
        // On a folder row the right part opens the folder; the up button returns one level.
        tap(picker, list, 0, R.id.ll_right_part);
        awaitShown(picker, list, "Labs,week1.png");
        tap(picker, list, 0, R.id.ll_right_part);
        awaitShown(picker, list, "lab.mp4");
        picker.findViewById(R.id.net_resource_up).performClick();
        awaitShown(picker, list, "Labs,week1.png");
        // Ticking week1.png is kept after going up, after switching tabs and after searching.
        tap(picker, list, 1, R.id.ll_checkBox);
        awaitShown(picker, list, "Labs,week1.png+");
        picker.findViewById(R.id.net_resource_up).performClick();
        awaitShown(picker, list, "Lectures,syllabus.pdf");

        // A type tab lists that type's files in every folder, ticks kept, without the search bar.
        picker.findViewById(R.id.net_resource_tab_image).performClick();
        // The image tab lists images from every folder, so only week1.png shows, still ticked.
        awaitShown(picker, list, "week1.png+");
        assertEquals(View.GONE, picker.findViewById(R.id.ll_search).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.net_resource_line_image).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.net_resource_line_all).getVisibility());
        picker.findViewById(R.id.net_resource_tab_doc).performClick();
        awaitShown(picker, list, "syllabus.pdf");
        picker.findViewById(R.id.net_resource_tab_all).performClick();
        awaitShown(picker, list, "Lectures,syllabus.pdf");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_search).getVisibility());

        // A blank keyword asks for one and searches nothing; a keyword finds names in every folder, in any case.
        EditText search = (EditText) picker.findViewById(R.id.net_resource_search);
        // The server log length is recorded here so the blank search can be shown to send no
        // request.
        int requests = server.log.size();
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(picker.getString(R.string.comment_enter_keywords), search.getHint().toString());
        assertEquals(requests, server.log.size());
        search.setText("LAB");
        shadowOf(picker).setCurrentFocus(search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        int results = R.id.net_resource_search_list;
        // "LAB" matches whatever its case, so Labs, lab.mp4 and syllabus.pdf (which holds "lab")
        // are all found across folders.
        awaitShown(picker, results, "Labs,lab.mp4,syllabus.pdf");
        assertEquals(View.GONE, picker.findViewById(list).getVisibility());
        // On a file row the right part ticks the file rather than opening it.
        tap(picker, results, 1, R.id.ll_right_part);
        awaitShown(picker, results, "Labs,lab.mp4+,syllabus.pdf");

        // The editor inserts each, in the order ticked, with its own file-type code.
        picker.findViewById(R.id.net_resource_confirm).performClick();
        // Inserted items follow the order they were ticked, week1.png before lab.mp4, with png as
        // file type 1 and mp4 as 3, and a download url built from the objectId.
        List<JSONObject> inserted = backToEditor(picker);
        assertEquals(2, inserted.size());
        assertEquals("week1.png", inserted.get(0).getString("title"));
        assertEquals(1, inserted.get(0).getIntValue("fileType"));
        assertEquals("http://files.example/download/" + inserted.get(0).getString("objectId"), inserted.get(0).getString("url"));
        assertEquals("lab.mp4", inserted.get(1).getString("fileName"));
        assertEquals(3, inserted.get(1).getIntValue("fileType"));
    }

    @Test
    public void confirmingNothingReturnsAnEmptyListAndCloseReturnsNothing() throws Exception {
        NetResourceActivity picker = fromPanel(NetResourceActivity.class, R.id.editor_cloud);
        awaitShown(picker, R.id.net_resource_list, "Lectures,syllabus.pdf");
        // Tapping both parts of the same file row ticks it and then unticks it.
        tap(picker, R.id.net_resource_list, 1, R.id.ll_right_part);
        tap(picker, R.id.net_resource_list, 1, R.id.ll_checkBox);
        picker.findViewById(R.id.net_resource_confirm).performClick();
        // Confirming with nothing ticked still returns a result, an empty array under the extra
        // "1101".
        assertEquals("[]", shadowOf(picker).getResultIntent().getStringExtra("1101"));
        assertEquals(0, backToEditor(picker).size());

        picker = fromPanel(NetResourceActivity.class, R.id.editor_cloud);
        // Close leaves no result intent, so the editor inserts nothing.
        picker.findViewById(R.id.net_resource_close).performClick();
        assertNull(shadowOf(picker).getResultIntent());
        assertEquals(0, backToEditor(picker).size());
    }

    @Test
    public void picksSubjectResourcesOrCancels() throws Exception {
        SubjectResourceActivity picker = fromPanel(SubjectResourceActivity.class, R.id.editor_subject);
        int list = R.id.resource_page_list;
        awaitShown(picker, list, "Lectures,syllabus.pdf");
        // In this picker a folder row can be ticked too, through its checkbox.
        tap(picker, list, 1, R.id.ll_right_part);
        tap(picker, list, 0, R.id.ll_checkBox);
        awaitShown(picker, list, "Lectures+,syllabus.pdf+");
        picker.findViewById(R.id.resource_page_right).performClick();
        List<JSONObject> inserted = backToEditor(picker);
        // Ticked order is kept: the pdf, ticked first, comes first as file type 4, and the folder
        // as type 5 with its path as objectId.
        assertEquals("syllabus.pdf", inserted.get(0).getString("title"));
        assertEquals(4, inserted.get(0).getIntValue("fileType"));
        assertEquals("Lectures", inserted.get(1).getString("objectId"));
        assertEquals(5, inserted.get(1).getIntValue("fileType"));

        picker = fromPanel(SubjectResourceActivity.class, R.id.editor_subject);
        awaitShown(picker, list, "Lectures,syllabus.pdf");
        tap(picker, list, 1, R.id.ll_checkBox);
        // The left button cancels even with a row ticked.
        picker.findViewById(R.id.resource_page_left).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(0, backToEditor(picker).size());
    }

    @Test
    public void browsesACloudFolderOpenedFromANote() throws Exception {
        editor = Robolectric.buildActivity(NewNoteActivity.class).setup().get();
        ((NewNoteJsInterface) shadowOf(editor.webView).getJavascriptInterface(NewNoteJsInterface.NAME))
                .postMessage("NOTE_VIEW_DATA", "{\"fileType\":5,\"objectId\":\"Lectures\",\"title\":\"Lectures\"}");
        shadowOf(Looper.getMainLooper()).idle();
        FolderDetailActivity page = open(FolderDetailActivity.class, shadowOf(editor).getNextStartedActivity());
        int list = R.id.resource_page_list;
        assertEquals("Lectures", ((TextView) page.findViewById(R.id.resource_page_title)).getText().toString());
        awaitShown(page, list, "Labs,week1.png");
        // Tapping a folder row opens it, and the left button goes up one level.
        tap(page, list, 0, R.id.root_view);
        awaitShown(page, list, "lab.mp4");
        page.findViewById(R.id.resource_page_left).performClick();
        awaitShown(page, list, "Labs,week1.png");
        // At the root, back shows the root again.
        page.findViewById(R.id.resource_page_left).performClick();
        awaitShown(page, list, "Labs,week1.png");
        assertFalse(page.isFinishing());

        // Tapping an image row opens ViewImageActivity with the image's download url; the right
        // button closes the page.
        tap(page, list, 1, R.id.root_view);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("images").get(0).startsWith("http://files.example/download/"));
        page.findViewById(R.id.resource_page_right).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void listsLoadTheirNextPageWhenScrolledToTheEnd() throws Exception {
        // 21 files in one folder exceed one page of 20, so the 21st loads only after scrolling.
        for (int i = 0; i < 21; i++) {
            upload("Many", "file" + (100 + i) + ".txt");
        }
        NetResourceActivity picker = fromPanel(NetResourceActivity.class, R.id.editor_cloud);
        awaitShown(picker, R.id.net_resource_list, "Lectures,Many,syllabus.pdf");
        tap(picker, R.id.net_resource_list, 1, R.id.ll_right_part);
        VoiceNoteItem folder = new VoiceNoteItem();
        folder.setResId("Many");
        // The folder page is opened directly with a VoiceNoteItem whose resId names the folder.
        FolderDetailActivity page = open(FolderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FolderDetailActivity.class).putExtra("item", (Serializable) folder));
        // The picker and the folder page are checked with the same steps, each expecting 20 rows,
        // then 21 after scrolling far past the end.
        for (RecyclerView list : new RecyclerView[]{picker.findViewById(R.id.net_resource_list), page.findViewById(R.id.resource_page_list)}) {
            await(() -> list.getAdapter().getItemCount() == 20);
            list.scrollBy(0, 100000);
            await(() -> list.getAdapter().getItemCount() == 21);
        }
    }

    @Test
    public void aRowRecycledForAFileKeepsItsIconWhenTheLastRowsPreviewArrives() throws Exception {
        NetResourceActivity picker = fromPanel(NetResourceActivity.class, R.id.editor_cloud);
        // A real 40x30 PNG is written to the cache so the first row's preview path names a file
        // that can be decoded.
        File photo = new File(picker.getCacheDir(), "p.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NetResourceAdapter adapter = new NetResourceAdapter(picker, Arrays.asList(
                new NetResource("{\"fileType\":2,\"fileName\":\"a.png\",\"preview\":\"" + photo + "\"}"),
                new NetResource("{\"fileType\":5,\"fileName\":\"b.pdf\"}")), null);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.net_resource_list);
        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(list, 0);
        RecyclerView.ViewHolder picture = adapter.onCreateViewHolder(list, 0);
        // This holder is bound to the picture row and then rebound to the pdf row, as a recycled
        // row would be.
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        // The second holder's preview loading shows that a preview has had time to arrive.
        adapter.onBindViewHolder(picture, 0);
        ImageView preview = (ImageView) picture.itemView.findViewById(R.id.net_resource_icon);
        await(() -> preview.getDrawable() != null);
        ImageView icon = (ImageView) recycled.itemView.findViewById(R.id.net_resource_icon);
        // The rebound holder keeps the file icon, so a preview that arrives for its earlier row
        // does not replace it.
        assertEquals(R.drawable.cloud_file, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closesTheNoteResourcePage() {
        NoteResourceActivity page = fromPanel(NoteResourceActivity.class, R.id.editor_note_resource);
        // A click on the list itself does not close the page; the left button closes it with
        // nothing inserted.
        page.findViewById(R.id.resource_page_list).performClick();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.resource_page_left).performClick();
        assertEquals(0, backToEditor(page).size());
    }
}
