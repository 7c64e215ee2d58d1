/*
 * Lets the user pick a canned comment type, or build a comment from quick phrases, template tags
 * and typed text, and hands the chosen note item back as a one-item JSON list. onCreate wires the
 * buttons, then gives a NotePresenter this activity as its view along with a phrase model, and
 * calls startVoiceRecording, loadPhrases and initVoiceNote in that order. The IVoiceNoteView
 * methods here show what comes back: phrases become tags in tagView, a template fills
 * templateLayout, and an added item closes the screen. collectPhrases walks templateLayout to read
 * the selected tags.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.PhrasePageModel;
import com.selnevio.recordereditor.activity.presenter.NotePresenter;
import com.selnevio.recordereditor.activity.view.IVoiceNoteView;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Comments for the voice editor: a canned type, or quick phrases, tags of the chosen template and typed text,
 * returned under "1103" as note items. Extras: those {@link PhrasePageModel#load} reads.
 */
public class CommentActivityBa extends Activity implements IVoiceNoteView {
    /**
     * Created in onCreate; every phrase reload and template panel goes through it.
     */
    NotePresenter presenter;
    /** The chosen template's tag groups. */
    ViewGroup templateLayout;
    /** The quick phrases. */
    TagContainerLayout tagView;
    EditText inputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_ba);
        templateLayout = findViewById(R.id.comment_ba_template);
        tagView = findViewById(R.id.comment_ba_phrases);
        inputEdit = findViewById(R.id.comment_ba_input);
        findViewById(R.id.comment_ba_close).setOnClickListener(new CommentActivityBaCloseClickListener(this));
        findViewById(R.id.comment_ba_confirm).setOnClickListener(new CommentActivityBaConfirmClickListener(this));
        findViewById(R.id.comment_ba_keypoint).setOnClickListener(new CommentActivityBaKeyPointClickListener(this));
        findViewById(R.id.comment_ba_favour).setOnClickListener(new CommentActivityBaFavourClickListener(this));
        findViewById(R.id.comment_ba_unfavour).setOnClickListener(new CommentActivityBaUnfavourClickListener(this));
        findViewById(R.id.comment_ba_doubt).setOnClickListener(new CommentActivityBaDoubtClickListener(this));
        findViewById(R.id.comment_ba_task).setOnClickListener(new CommentActivityBaTaskClickListener(this));
        findViewById(R.id.comment_ba_open_template).setOnClickListener(new CommentActivityBaOpenTemplateClickListener(this));
        findViewById(R.id.comment_ba_open_words).setOnClickListener(new CommentActivityBaOpenWordsClickListener(this));
        findViewById(R.id.comment_ba_submit).setOnClickListener(new CommentActivityBaSubmitClickListener(this));
        // The activity is passed as the presenter's view, so the view methods below are where its
        // results are shown.
        presenter = new NotePresenter(this, new PhrasePageModel());
        // The model gets the activity and the intent first, then phrases are requested, then the
        // note is set up.
        presenter.startVoiceRecording(new WeakReference<Activity>(this), getIntent());
        presenter.loadPhrases();
        presenter.initVoiceNote(this);
    }

    /** The texts of the selected tags in the template's groups, in order. */
    List<String> collectPhrases(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A tag container gives its selected texts and is not searched further; other groups
            // are searched depth first, and plain views such as the template's name are skipped. A
            // layout holding the name and two containers, with "a" selected in the first and "b"
            // and "c" in the second, gives a, b, c.
            if (child instanceof TagContainerLayout) {
                texts.addAll(((TagContainerLayout) child).getSelectedTagViewText());
            } else if (child instanceof ViewGroup) {
                texts.addAll(collectPhrases((ViewGroup) child));
            }
        }
        return texts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Phrases reload on any result for request 3001; a template is shown only when request
        // 3002 returns OK.
        if (requestCode == 3001) {
            presenter.loadPhrases();
        } else if (requestCode == 3002 && resultCode == RESULT_OK) {
            JSONObject template = JSON.parseObject(data.getStringExtra("SELECTED_TEMPLATE"));
            // key_info becomes the shown name and content_value the tag groups.
            showTemplate(template.getString("key_info"), template.getJSONObject("content_value"));
        }
    }

    @Override
    public void showProgress() {
        findViewById(R.id.comment_ba_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE keeps the indicator's space, so the layout does not shift when it hides.
        findViewById(R.id.comment_ba_progress).setVisibility(View.INVISIBLE);
    }

    @Override
    public void addNoteItem(VoiceNoteItem item) {
        // The single item is wrapped in a one-element JSON list, the same shape as a list of
        // items, and the screen closes at once.
        setResult(RESULT_OK, new Intent().putExtra("1103", JSON.toJSONString(Collections.singletonList(item))));
        finish();
    }

    /** A phrase was saved: the list is loaded again to show it. */
    @Override
    public void showPhraseSaved(String message) {
        Toast.makeText(this, getString(R.string.comment_phrase_saved, message), Toast.LENGTH_SHORT).show();
        presenter.loadPhrases();
    }

    /** Shows the template: its name, then a tag group per key. */
    @Override
    public void showTemplate(String templateName, JSONObject content) {
        // Clearing first lets a newly chosen template replace the old one instead of stacking
        // below it.
        templateLayout.removeAllViews();
        TextView name = new TextView(this);
        name.setText(templateName);
        templateLayout.addView(name);
        // The groups go after the name in the same layout, where collectPhrases finds them.
        presenter.showVoicePanel(this, templateLayout, content);
    }

    @Override
    public void showPhrases(List<PhraseBean> phrases) {
        // Only each phrase's content becomes a tag, in the order of the list received.
        List<String> texts = new ArrayList<>();
        for (PhraseBean phrase : phrases) {
            texts.add(phrase.getContent());
        }
        NotePresenter.setupTags(this, tagView, texts);
    }

    /** In view mode the canned types add nothing, so they are hidden. */
    @Override
    public void setViewMode(boolean viewMode) {
        findViewById(R.id.comment_ba_types).setVisibility(viewMode ? View.GONE : View.VISIBLE);
    }

    /** An error or a refused phrase. */
    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
