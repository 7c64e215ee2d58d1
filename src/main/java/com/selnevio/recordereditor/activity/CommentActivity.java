/*
 * Builds a comment from canned types, quick phrases and typed text, then sends it or hands it
 * back. onCreate reads the extras, fills the tag layout from the stored template, and wires two
 * phrase lists that share one toggle, so tapping a phrase in either list moves it in or out of the
 * selection. selectedItems starts with the typed-text row, which loadPhrases keeps when it resets
 * the selection. Every send goes through postComment, which picks the sync channel or the notes
 * host; submitComment counts pendingCommentCount down and closes the screen when it reaches zero.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.Callbacks;
import com.selnevio.recordereditor.activity.model.CommentDataModel;
import com.selnevio.recordereditor.activity.model.PhraseModel;
import com.selnevio.recordereditor.activity.model.PhrasePageModel;
import com.selnevio.recordereditor.activity.presenter.NotePresenter;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Comments on a note: canned ones, quick phrases with typed text, tags of the chosen template. Normally the
 * comment returns to the editor under "1103"; in export mode (extra "exportMode") the comments are collected
 * under the user's name, sent, counted, exported as a new note and returned under "EXPORT_COMMENT_LIST".
 * Extras: "noteTitle", "noteId", and "isSyncClass" with "syncCode" when the note is recorded in a sync class.
 */
public class CommentActivity extends Activity {
    /** The phrase model: the user's quick phrases on the server. */
    PhraseModel phraseModel = new PhrasePageModel();
    EditText commentInput;
    /**
     * Comments collected in export mode; they are handed back as an ArrayList extra, so this field
     * must stay an ArrayList for the cast in submitComment.
     */
    List<ElnorenPair> commentList = new ArrayList<>();
    boolean exportMode;
    String title;
    String noteId;
    String syncCode;
    /**
     * User store read here for the nickname and in postComment for the user id.
     */
    SharedPreferences preferences;
    /**
     * Sent as the comment's "from"; it is empty when no name is stored.
     */
    String nickname;
    TextView commentCountView;
    /** In a sync class every comment also goes to the class's sync channel. */
    boolean shouldSendComment;
    Dialog loadingDialog;
    TagContainerLayout tagLayout;
    /** Comments sent by the send button whose reply has not come yet. */
    int pendingCommentCount;
    /**
     * The typed-text row; one instance is kept at the head of selectedItems, so buildNoteItems
     * reads the typed text before any phrase.
     */
    PhraseAdapter.InputItem inputItem = new PhraseAdapter.InputItem();
    /**
     * Every phrase from the server, selected or not; while a phrase is selected, the same object
     * is also in selectedItems.
     */
    List<Object> phraseList = new ArrayList<>();
    /** The typed-text row, then the selected phrases. */
    List<Object> selectedItems = new ArrayList<>();
    PhraseAdapter selectedItemAdapter;
    PhraseAdapter phraseListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Intent intent = getIntent();
        title = intent.getStringExtra("noteTitle");
        noteId = intent.getStringExtra("noteId");
        exportMode = intent.getBooleanExtra("exportMode", false);
        syncCode = intent.getStringExtra("syncCode");
        // Sync sending needs both the flag and a non-empty code; with the flag but no code,
        // comments go to the notes host.
        shouldSendComment = intent.getBooleanExtra("isSyncClass", false) && !TextUtils.isEmpty(syncCode);
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        nickname = preferences.getString("login_user_personal_name", "");
        loadingDialog = new ProgressDialog(this);
        commentInput = findViewById(R.id.comment_input);
        commentCountView = findViewById(R.id.comment_count);
        tagLayout = findViewById(R.id.comment_tags);
        JSONObject template = new CommentDataModel().loadTemplate(this);
        // A missing template gives an empty tag list instead of a read of content_value from null.
        NotePresenter.setupTags(this, tagLayout, template == null ? new ArrayList<String>() : templateTags(template.getJSONObject("content_value")));
        // Added before the adapters are built, so the typed-text row is the first entry the
        // selected list shows.
        selectedItems.add(inputItem);
        // Given a phrase, returns a click listener that toggles it; both adapters get this same
        // factory, so a tap in either list has the same effect.
        PhraseAdapter.RowListener toggle = phrase -> v -> togglePhrase(phrase);
        selectedItemAdapter = showList(R.id.comment_selected, new PhraseAdapter(selectedItems, toggle));
        phraseListAdapter = showList(R.id.comment_phrases, new PhraseAdapter(phraseList, toggle));
        // The export button and the counter are shown only in export mode.
        findViewById(R.id.comment_export).setVisibility(exportMode ? View.VISIBLE : View.GONE);
        commentCountView.setVisibility(exportMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.comment_add_phrase).setOnClickListener(new CommentActivity$1(this));
        findViewById(R.id.comment_send).setOnClickListener(new CommentActivity$2(this));
        findViewById(R.id.comment_confirm).setOnClickListener(new CommentActivity$3(this));
        findViewById(R.id.comment_back).setOnClickListener(new CommentActivity$12(this));
        findViewById(R.id.comment_export).setOnClickListener(new CommentActivity$13(this));
        findViewById(R.id.comment_keypoint).setOnClickListener(new CommentActivity$14(this));
        findViewById(R.id.comment_favour).setOnClickListener(new CommentActivity$15(this));
        findViewById(R.id.comment_unfavour).setOnClickListener(new CommentActivity$16(this));
        findViewById(R.id.comment_doubt).setOnClickListener(new CommentActivity$17(this));
        findViewById(R.id.comment_task).setOnClickListener(new CommentActivity$18(this));
        findViewById(R.id.comment_manage_words).setOnClickListener(new CommentActivity$19(this));
        // The model gets the activity and the intent before the first phrase request is made.
        phraseModel.load(new WeakReference<Activity>(this), intent, null);
        loadPhrases();
    }

    /**
     * Gives the RecyclerView with that id a vertical list layout and the adapter, then returns the
     * adapter so onCreate can keep it in a field.
     */
    private PhraseAdapter showList(int id, PhraseAdapter adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        return adapter;
    }

    /** Every tag of the template's groups, nested ones included. */
    static List<String> templateTags(JSONObject content) {
        List<String> tags = new ArrayList<>();
        // Array values give their items as strings and nested objects are searched the same way;
        // other values are skipped. For {"a":["x","y"],"b":{"c":["z"]}} the result holds x, y and
        // z.
        for (Object value : content.values()) {
            if (value instanceof JSONArray) {
                tags.addAll(((JSONArray) value).toJavaList(String.class));
            } else if (value instanceof JSONObject) {
                tags.addAll(templateTags((JSONObject) value));
            }
        }
        return tags;
    }

    /**
     * Flips the phrase's flag and keeps selectedItems in step: a newly selected phrase is appended
     * after those already chosen, so the selection keeps its order. Both lists are redrawn because
     * the same object can appear in each.
     */
    void togglePhrase(PhraseBean phrase) {
        phrase.setSelected(!phrase.isSelected());
        if (phrase.isSelected()) {
            selectedItems.add(phrase);
        } else {
            selectedItems.remove(phrase);
        }
        selectedItemAdapter.notifyDataSetChanged();
        phraseListAdapter.notifyDataSetChanged();
    }

    /** Shows the user's phrases from the server; the selection starts again. */
    void loadPhrases() {
        phraseModel.loadPhrases(new Callbacks.ResultCallback<List<PhraseBean>>() {
            @Override
            public void onSuccess(List<PhraseBean> phrases) {
                phraseList.clear();
                phraseList.addAll(phrases);
                // Drops every selected phrase and keeps only the typed-text row, so no entry from
                // the previous list stays selected.
                selectedItems.retainAll(Collections.singleton(inputItem));
                selectedItemAdapter.notifyDataSetChanged();
                phraseListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(CommentActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Saves the phrase on the server (the model refuses empty, too long and repeated ones) and shows it. */
    void addPhrase(PhraseModel model, PhraseBean phrase) {
        // On success the phrases are loaded again, which also clears the current selection.
        model.addPhrase(phrase.getContent(), new Callbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String text) {
                Toast.makeText(CommentActivity.this, getString(R.string.comment_phrase_saved, text), Toast.LENGTH_SHORT).show();
                loadPhrases();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(CommentActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The selected phrases and the typed text as note items of type PHRASE. */
    List<VoiceNoteItem> buildNoteItems(PhraseModel model) {
        List<VoiceNoteItem> items = new ArrayList<>();
        for (Object selected : selectedItems) {
            // A phrase gives its content; the only other entry, the typed-text row, gives the
            // typed text. An empty text, such as an untouched input row, adds no item.
            String text = selected instanceof PhraseBean ? ((PhraseBean) selected).getContent() : inputItem.getContent();
            if (!TextUtils.isEmpty(text)) {
                VoiceNoteItem item = new VoiceNoteItem();
                // A random UUID with its hyphens removed, leaving 32 hexadecimal characters.
                item.setId(UUID.randomUUID().toString().replace("-", ""));
                item.setFileContent(text);
                item.setFileType(VoiceNoteItem.Type.PHRASE);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Sends one comment (text with type -1, a canned one as its code 1-5): in a sync class on the class's sync
     * channel, otherwise to the note on the notes host. {@code answered} runs when the reply or the failure comes.
     */
    void postComment(String text, int type, final Runnable answered) {
        // The comment travels as JSON holding its type, its content and the sender's name.
        JSONObject comment = new JSONObject();
        comment.put("type", type);
        comment.put("content", text);
        comment.put("from", nickname);
        if (shouldSendComment) {
            // Success and failure both run answered, so a failed send still counts as answered.
            new NoteRepository(this).sendSyncMessage(syncCode, comment.toJSONString(), new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    answered.run();
                }

                @Override
                public void onError(String msg) {
                    answered.run();
                }
            });
            // Returning here skips the notes-host request, so a comment is sent to one place only.
            return;
        }
        // Sent as a url-encoded form POST with the note id, the stored user id (empty if none is
        // stored) and the comment JSON.
        RequestParams params = new RequestParams("http://notes.example/newnote/addcomment");
        params.addBodyParameter("noteid", noteId);
        params.addBodyParameter("userid", preferences.getString("login_user_id", ""));
        params.addBodyParameter("comment", comment.toJSONString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answered.run();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                answered.run();
            }

            // A cancelled request runs nothing here, so answered is not called for it.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The answer is ignored; nothing waits for it.
     */
    void sendComment(String text, int type) {
        postComment(text, type, () -> { });
    }

    /**
     * A canned type is sent with no text.
     */
    void markCommentType(int type) {
        postComment(null, type, () -> { });
    }

    /** Sends a collected comment; when the last one the send button started is answered, the screen closes. */
    void submitComment(String text) {
        // Example: with pendingCommentCount at 3, the answers bring it to 2, then 1, then 0, and
        // only the last one closes the screen, whatever order the replies come in.
        postComment(text, -1, () -> {
            if (--pendingCommentCount == 0) {
                loadingDialog.dismiss();
                // A result is set only in export mode with at least one comment; otherwise the
                // screen closes with no result set.
                if (exportMode && !commentList.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList<ElnorenPair>) commentList));
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 3001, even a cancelled one, reloads the phrases.
        if (requestCode == 3001) {
            loadPhrases();
        }
    }
}
