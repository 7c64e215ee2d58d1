/*
 * Opens the comment screens, the template picker and the phrase manager under Robolectric. Each
 * test runs against a StandInServer, whose url reaches the app through the app.server.url system
 * property, and a user u1 named Ann stored in preferences. Tests click views and set text, wait
 * with await for lists the server fills, and read outcomes from the shadow activity's result code
 * and intent. Helpers call the server directly to seed phrases and check stored data, decode the
 * 1103 extra into code:content strings, and force RecyclerView layout so rows can be clicked.
 */
package com.selnevio.recordereditor.activity;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The comment screens, the template picker and the phrase manager, opened as the app opens them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest {
    /**
     * A template keyed Manner with one voice group holding two tags, clear and lively; tests store
     * it as the chosen template.
     */
    private static final String TEMPLATE = "{\"key_info\":\"Manner\",\"content_value\":{\"voice\":[\"clear\",\"lively\"]}}";
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, whose url is then handed to the app.
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        // commit writes synchronously, so screens opened afterwards see the user.
        context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").putString("login_user_personal_name", "Ann").commit();
    }

    @After
    public void stopServer() {
        // Undoes both setUp steps so the next test gets its own server and url.
        System.clearProperty("app.server.url");
        server.stop();
    }

    /**
     * Sends GET when form is null and POST with the form as body otherwise, since setDoOutput
     * switches HttpURLConnection to POST. It returns the whole response, and an empty body makes
     * next throw NoSuchElementException.
     */
    private String call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private void savePhrases(String... phrases) throws Exception {
        for (String phrase : phrases) {
            // URL-encodes each phrase so spaces and symbols survive in the form body.
            call("/newnote/addquickphrase", "userid=u1&content=" + URLEncoder.encode(phrase, "UTF-8"));
        }
    }

    /**
     * Without measure and layout no view holder exists for the position, and
     * findViewHolderForAdapterPosition would return null.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts adapter items, so it reflects loaded data before the list is laid out.
     */
    private static int rows(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The "1103" items of a result: "fileType code:content" each. */
    private static List<String> items(Intent result) {
        // For example, a phrase row comes out as 11:p2 and a canned item as 7:null.
        List<String> items = new ArrayList<>();
        for (VoiceNoteItem item : JSON.parseArray(result.getStringExtra("1103"), VoiceNoteItem.class)) {
            items.add(item.getFileTypeCode() + ":" + item.getFileContent());
        }
        return items;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static Intent editorExtras() {
        // Note id n1, title Lesson and play position 00:01:02, the extras every comment screen
        // here is opened with.
        return new Intent().putExtra("noteId", "n1").putExtra("noteTitle", "Lesson").putExtra("currentTime", "00:01:02");
    }

    @Test
    public void addPhraseStoresAndShowsItRefusingEmptyLongAndRepeated() throws Exception {
        CommentActivityBa ba = open(CommentActivityBa.class, editorExtras());
        // Waits until the progress view is hidden, so the initial phrase load is done before
        // submitting.
        await(() -> ba.findViewById(R.id.comment_ba_progress).getVisibility() != View.VISIBLE);
        View submit = ba.findViewById(R.id.comment_ba_submit);
        submit.performClick();
        assertEquals("评语不可为空", ShadowToast.getTextOfLatestToast());
        // new String(new char[101]) holds 101 NUL characters, and replace turns them into x, one
        // over the 100 limit.
        ba.inputEdit.setText(new String(new char[101]).replace('\0', 'x'));
        submit.performClick();
        assertEquals("评语字数不能超过100", ShadowToast.getTextOfLatestToast());
        ba.inputEdit.setText("Good pace");
        submit.performClick();
        // An accepted phrase shows up as a tag and is stored on the server.
        await(() -> ba.tagView.getTags().contains("Good pace"));
        assertTrue(call("/newnote/selectquickphrase?userid=u1", null).contains("Good pace"));
        // Submitting the same text again is refused as a repeat.
        submit.performClick();
        assertEquals("评语不可重复!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmReturnsPhrasesTemplateTagsAndTextAsPhraseRows() throws Exception {
        // Phrases are saved before the screen opens, so its first load shows both.
        savePhrases("p1", "p2");
        context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("user_choosed_template", TEMPLATE).commit();
        CommentActivityBa ba = open(CommentActivityBa.class, editorExtras());
        await(() -> ba.tagView.getTags().size() == 2);
        // Selects p2, then lively, the second tag of the template's first group.
        ba.tagView.getTagView(1).performClick();
        templateGroups(ba).get(0).getTagView(1).performClick();
        ba.inputEdit.setText("typed");
        ba.findViewById(R.id.comment_ba_confirm).performClick();
        ShadowActivity shadow = shadowOf(ba);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The order is template tag, then selected phrase, then typed text, all as code 11.
        assertEquals(Arrays.asList("11:lively", "11:p2", "11:typed"), items(shadow.getResultIntent()));
        // Each returned item gets an id of 32 lower-case hex digits.
        assertTrue(JSON.parseArray(shadow.getResultIntent().getStringExtra("1103"), VoiceNoteItem.class).get(0).getId().matches("[0-9a-f]{32}"));
    }

    /** The tag groups of the template shown on the screen (one layout a key: its name, then its tags). */
    private static List<TagContainerLayout> templateGroups(CommentActivityBa ba) {
        List<TagContainerLayout> groups = new ArrayList<>();
        // Child 0 of templateLayout is the title TextView, so groups start at 1, and a group's
        // tags are its second child.
        for (int i = 1; i < ba.templateLayout.getChildCount(); i++) {
            groups.add((TagContainerLayout) ((ViewGroup) ba.templateLayout.getChildAt(i)).getChildAt(1));
        }
        return groups;
    }

    @Test
    public void cannedTypeReturnsItsItemExceptInViewMode() {
        CommentActivityBa ba = open(CommentActivityBa.class, editorExtras());
        // The favour button returns one code 7 item with no content and closes the screen.
        ba.findViewById(R.id.comment_ba_favour).performClick();
        assertEquals(Arrays.asList("7:null"), items(shadowOf(ba).getResultIntent()));
        assertTrue(ba.isFinishing());

        // In viewMode the type buttons are hidden, and a click on one leaves the screen open.
        CommentActivityBa viewing = open(CommentActivityBa.class, editorExtras().putExtra("viewMode", true));
        assertEquals(View.GONE, viewing.findViewById(R.id.comment_ba_types).getVisibility());
        viewing.findViewById(R.id.comment_ba_task).performClick();
        assertFalse(viewing.isFinishing());
    }

    @Test
    public void pickTemplateBySearchAndItsTagsAppearInTheCommentScreen() throws Exception {
        CommentActivityBa ba = open(CommentActivityBa.class, editorExtras());
        ba.findViewById(R.id.comment_ba_open_template).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ba).getNextStartedActivityForResult();
        assertEquals(3002, started.requestCode);
        // Built from the exact intent the comment screen started, so the picker sees the same
        // extras.
        CommentTemplateActivity picker = Robolectric.buildActivity(CommentTemplateActivity.class, started.intent).setup().get();
        // The server lists three templates, and searching for lesson narrows them to two.
        await(() -> rows(picker, R.id.template_list) == 3);
        picker.keywordEdit.setText("lesson");
        picker.keywordEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(picker, R.id.template_list) == 2);
        // Confirming with no row chosen shows a toast and keeps the picker open.
        picker.findViewById(R.id.template_confirm).performClick();
        assertEquals(context.getString(R.string.comment_select_null), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        row(picker, R.id.template_list, 1).performClick();
        picker.findViewById(R.id.template_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Teaching manner", JSON.parseObject(result.getStringExtra("SELECTED_TEMPLATE")).getString("key_info"));
        // Besides returning it, the picker stores the choice in preferences as the chosen
        // template.
        assertTrue(context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .getString("user_choosed_template", "").contains("Teaching manner"));

        // Delivers the picker's result under its request, and the comment screen rebuilds its
        // template area from it.
        shadowOf(ba).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Teaching manner", ((TextView) ba.templateLayout.getChildAt(0)).getText().toString());
        List<String> tags = new ArrayList<>();
        for (TagContainerLayout group : templateGroups(ba)) {
            tags.addAll(group.getTags());
        }
        // The tags of every group, flattened in order.
        assertEquals(Arrays.asList("clear", "lively", "tidy"), tags);
    }

    @Test
    public void phraseManagerSelectsAllCancelsAllAndTogglesOne() throws Exception {
        savePhrases("p1", "p2");
        CommentActivityBa ba = open(CommentActivityBa.class, editorExtras());
        ba.findViewById(R.id.comment_ba_open_words).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ba).getNextStartedActivityForResult();
        assertEquals(3001, started.requestCode);
        // Built from the started intent; its phrases come from the server, hence the await.
        WordManageActivity words = Robolectric.buildActivity(WordManageActivity.class, started.intent).setup().get();
        await(() -> words.phrases.size() == 2);
        // Select all toggles: the first click selects both phrases and switches the label to
        // cancel, and the second deselects both and restores the label.
        words.selectAllView.performClick();
        assertTrue(words.phrases.get(0).isSelected() && words.phrases.get(1).isSelected());
        assertEquals(context.getString(R.string.search_all_select_cancel), words.selectAllView.getText().toString());
        words.selectAllView.performClick();
        assertFalse(words.phrases.get(0).isSelected() || words.phrases.get(1).isSelected());
        assertEquals(context.getString(R.string.search_all_select), words.selectAllView.getText().toString());
        // Clicking row 1 toggles only that phrase.
        row(words, R.id.word_list, 1).performClick();
        assertFalse(words.phrases.get(0).isSelected());
        assertTrue(words.phrases.get(1).isSelected());
        words.findViewById(R.id.word_back).performClick();
        assertTrue(words.isFinishing());
    }

    private long posted(String call) {
        // Counts server log entries that are exactly POST followed by the given path.
        return server.log.stream().filter(("POST " + call)::equals).count();
    }

    private static ArrayList<ElnorenPair> exported(Activity comment) {
        // Checks RESULT_OK before reading the exported pairs from EXPORT_COMMENT_LIST.
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        return shadowOf(comment).getResultIntent().getParcelableArrayListExtra("EXPORT_COMMENT_LIST");
    }

    @Test
    public void cannedCommentReturnsItsItemAndGoesToTheSyncChannelOfTheClass() throws Exception {
        // isSyncClass with syncCode sync_7 makes the comment also go to the sync_7 message channel
        // on the server.
        CommentActivity comment = open(CommentActivity.class, editorExtras().putExtra("isSyncClass", true).putExtra("syncCode", "sync_7"));
        comment.findViewById(R.id.comment_favour).performClick();
        Intent result = shadowOf(comment).getResultIntent();
        assertEquals(Arrays.asList("7:null"), items(result));
        assertEquals("n1", result.getStringExtra("noteId"));
        assertTrue(comment.isFinishing());
        // The message reaches the channel after the screen has finished, so the channel is polled
        // until it holds one entry.
        await(() -> JSON.parseObject(call("/logserver/messageconsumer?key=sync_7", null)).getJSONArray("data").size() == 1);
        // Each channel entry is itself a JSON string, parsed a second time to read type and
        // sender.
        JSONObject sent = JSON.parseObject(JSON.parseObject(call("/logserver/messageconsumer?key=sync_7", null)).getJSONArray("data").getString(0));
        assertEquals(1, sent.getIntValue("type"));
        assertEquals("Ann", sent.getString("from"));
    }

    @Test
    public void confirmReturnsSelectedPhrasesAndTextRefusingEmptyRepeatedAndLong() throws Exception {
        savePhrases("Nice");
        CommentActivity comment = open(CommentActivity.class, editorExtras());
        await(() -> comment.phraseList.size() == 1);
        comment.commentInput.setText("Fresh");
        // Adds the typed text as a new phrase, which reaches the list after a server round trip.
        comment.findViewById(R.id.comment_add_phrase).performClick();
        await(() -> comment.phraseList.size() == 2);
        View confirm = comment.findViewById(R.id.comment_confirm);
        // Nothing is selected yet, so confirm is refused as empty.
        confirm.performClick();
        assertEquals(context.getString(R.string.comment_is_not_null), ShadowToast.getTextOfLatestToast());
        // Row 0 of the selected list is the editable text row; setting it to Nice repeats a stored
        // phrase.
        EditText typed = (EditText) row(comment, R.id.comment_selected, 0);
        typed.setText("Nice");
        confirm.performClick();
        assertEquals(context.getString(R.string.comment_repeatable), ShadowToast.getTextOfLatestToast());
        typed.setText(new String(new char[101]).replace('\0', 'x'));
        confirm.performClick();
        assertEquals(context.getString(R.string.comment_limit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        typed.setText("Mind the time");
        // Selects Fresh, the second phrase, so the result is the typed text followed by Fresh.
        row(comment, R.id.comment_phrases, 1).performClick();
        confirm.performClick();
        Intent result = shadowOf(comment).getResultIntent();
        assertEquals(Arrays.asList("11:Mind the time", "11:Fresh"), items(result));
        // Without the sync class no noteId extra is returned, unlike the canned sync case.
        assertNull(result.getStringExtra("noteId"));
        assertTrue(comment.isFinishing());
    }

    @Test
    public void exportModeCollectsCountsAndExportsTheCommentsAsANoteAndBackReturnsThem() throws Exception {
        savePhrases("Nice");
        CommentActivity comment = open(CommentActivity.class, editorExtras().putExtra("exportMode", true));
        await(() -> comment.phraseList.size() == 1);
        // In export mode, key point adds an item and the counter shows 1. Confirm then adds Nice
        // without closing the screen, and each comment is posted to addcomment, two posts in all.
        comment.findViewById(R.id.comment_keypoint).performClick();
        assertEquals("1", comment.commentCountView.getText().toString());
        row(comment, R.id.comment_phrases, 0).performClick();
        comment.findViewById(R.id.comment_confirm).performClick();
        assertEquals(1, comment.selectedItems.size());
        assertFalse(comment.isFinishing());
        await(() -> posted("/newnote/addcomment") == 2);

        // Export opens a WebPageActivity whose url carries the comments as URL-encoded Base64 JSON
        // after the first equals sign.
        comment.findViewById(R.id.comment_export).performClick();
        Intent page = shadowOf(comment).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url.startsWith("http://notes.example/addNote?comments="));
        JSONObject note = JSON.parseObject(new String(Base64.decode(Uri.decode(url.substring(url.indexOf('=') + 1)), 0), "UTF-8"));
        // The comment starts with @ and the author, then each item marked with #, joined by <br/>.
        assertEquals("@Ann<br/>#Key point<br/>#Nice<br/>", note.getJSONArray("comments").getString(0));
        assertEquals("Lesson n1 Ann 4", note.getString("title") + " " + note.getString("noteId") + " " + note.getString("from") + " " + note.getString("notetype"));

        // Back returns RESULT_OK with the collected comments as author and text pairs.
        comment.findViewById(R.id.comment_back).performClick();
        ArrayList<ElnorenPair> list = exported(comment);
        assertEquals("Ann:Key point Ann:Nice", list.get(0).first + ":" + list.get(0).second + " " + list.get(1).first + ":" + list.get(1).second);
    }

    @Test
    public void sendSubmitsSelectedTagsAndTextAndClosesWhenAllAreAnswered() throws Exception {
        context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("user_choosed_template", TEMPLATE).commit();
        CommentActivity comment = open(CommentActivity.class, editorExtras().putExtra("exportMode", true));
        // With a chosen template the voice tags show at once, with no server wait.
        assertEquals(Arrays.asList("clear", "lively"), comment.tagLayout.getTags());
        comment.tagLayout.getTagView(1).performClick();
        comment.commentInput.setText("Well paced");
        // Send shows the loading dialog, posts each answer, then hides the dialog and finishes the
        // screen.
        comment.findViewById(R.id.comment_send).performClick();
        assertTrue(comment.loadingDialog.isShowing());
        await(comment::isFinishing);
        assertFalse(comment.loadingDialog.isShowing());
        // Two pairs come back: the selected tag first, then the typed text.
        assertEquals(2, exported(comment).size());
        assertEquals("Well paced", exported(comment).get(1).second);
        assertEquals(2, posted("/newnote/addcomment"));
    }

    @Test
    public void theVoiceEditorOpensTheCommentScreenAndAddsTheRowsItReturns() throws Exception {
        // The recorder service is created and started, and its binder is registered so the
        // editor's bindService receives it.
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class).create().startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, RecorderService.class), recorder.get().onBind(null));
        RecorderEditorActivity editor = Robolectric.buildActivity(RecorderEditorActivity.class).setup().get();
        editor.findViewById(R.id.recorder_comment).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The editor passes its current record position as currentTime.
        assertEquals(editor.recordPosition, started.intent.getStringExtra("currentTime"));
        CommentActivityBa ba = Robolectric.buildActivity(CommentActivityBa.class, started.intent).setup().get();
        ba.inputEdit.setText("Well argued");
        ba.findViewById(R.id.comment_ba_confirm).performClick();
        // The comment screen's result goes back under the editor's own request, and the editor
        // appends a PHRASE item.
        shadowOf(editor).receiveResult(started.intent, shadowOf(ba).getResultCode(), shadowOf(ba).getResultIntent());
        VoiceNoteItem added = editor.noteItems.get(editor.noteItems.size() - 1);
        assertEquals(VoiceNoteItem.Type.PHRASE + ":Well argued", added.getFileType() + ":" + added.getFileContent());
        // Destroys the service so it does not outlive the test.
        recorder.destroy();
    }
}
