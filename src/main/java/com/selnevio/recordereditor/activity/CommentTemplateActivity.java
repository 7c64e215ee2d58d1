/*
 * Loads and shows the comment templates. onCreate wires the keyword field and the two buttons to
 * their listener classes. It sets an empty list so the RecyclerView has an adapter at once, then
 * asks a DataPresenter over a CommentDataModel, with this activity as its view, for templates
 * under an empty keyword. Results come back through the IVoiceNoteListView methods below, which
 * swap in a new adapter and show or hide the progress view.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.CommentDataModel;
import com.selnevio.recordereditor.activity.presenter.DataPresenter;
import com.selnevio.recordereditor.activity.presenter.NoteDataStore;
import com.selnevio.recordereditor.activity.view.IVoiceNoteListView;
import com.selnevio.recordereditor.adapter.TemplateListAdapter;

/** Picks a comment template: searched by keyword on the server, one selected, returned under "SELECTED_TEMPLATE". */
public class CommentTemplateActivity extends Activity implements IVoiceNoteListView {
    NoteDataStore noteStore;
    TemplateListAdapter templateAdapter;
    EditText keywordEdit;
    private RecyclerView templateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_template);
        keywordEdit = findViewById(R.id.template_keyword);
        keywordEdit.setOnEditorActionListener(new CommentTemplateEditorActionListener(this));
        findViewById(R.id.template_close).setOnClickListener(new CommentTemplateCloseClickListener(this));
        findViewById(R.id.template_confirm).setOnClickListener(new CommentTemplateConfirmClickListener(this));
        templateList = findViewById(R.id.template_list);
        templateList.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is set before the load starts, so the list has one while the first
        // answer is still pending.
        showFolderList(new JSONArray());
        // The presenter gets this activity as its view, so the list and loading calls below
        // receive its results.
        noteStore = new DataPresenter(this, new CommentDataModel());
        noteStore.loadComments("");
    }

    @Override
    public void showFolderList(JSONArray templates) {
        // Each result builds a new adapter rather than updating the old one, so templateAdapter
        // always refers to the list on screen.
        templateAdapter = new TemplateListAdapter(this, templates);
        templateList.setAdapter(templateAdapter);
    }

    @Override
    public void showFolderLoading() {
        findViewById(R.id.template_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFolderLoading() {
        findViewById(R.id.template_progress).setVisibility(View.GONE);
    }
}
