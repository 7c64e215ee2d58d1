/*
 * Shows the user's quick phrases in a RecyclerView backed by the phrases list, which the adapter
 * shares by reference. The model is set up with this screen and its intent. loadPhrases then fills
 * phrases in place and refreshes the adapter, or shows the error text as a toast. Each row's tap
 * listener is a WordManageActivity$3 built from the phrase's text, and handleClick finds phrases
 * by that text.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.Callbacks;
import com.selnevio.recordereditor.activity.model.PhraseModel;
import com.selnevio.recordereditor.activity.model.PhrasePageModel;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.entity.PhraseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The user's quick phrases: select all or cancel all, a tap selects or deselects one. */
public class WordManageActivity extends Activity {
    /** The select-all label; its text is the toggle's state. */
    TextView selectAllView;
    List<PhraseBean> phrases = new ArrayList<>();
    PhraseAdapter adapter;
    /** The mark beside the label: red while all are selected. */
    View selectAllMark;
    private final PhraseModel model = new PhrasePageModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_manage);
        selectAllView = findViewById(R.id.word_select_all);
        // The label starts out as the select-all text.
        selectAllView.setText(getString(R.string.search_all_select));
        selectAllMark = findViewById(R.id.word_select_all_mark);
        // The listener gets the phrase's content, not the phrase object, so rows are matched by
        // text later.
        adapter = new PhraseAdapter(phrases, phrase -> new WordManageActivity$3(this, phrase.getContent()));
        RecyclerView list = findViewById(R.id.word_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.word_back).setOnClickListener(new WordManageActivity$1(this));
        selectAllView.setOnClickListener(new WordManageActivity$2(this));
        model.load(new WeakReference<Activity>(this), getIntent(), null);
        model.loadPhrases(new Callbacks.ResultCallback<List<PhraseBean>>() {
            @Override
            public void onSuccess(List<PhraseBean> loaded) {
                // Clearing and refilling the same list keeps the adapter pointing at it; replacing
                // the field would leave the adapter on the old list.
                phrases.clear();
                phrases.addAll(loaded);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(WordManageActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Selects the phrase of this text, or deselects it. */
    void handleClick(String text) {
        // Every phrase with equal text flips, so two phrases with the same content toggle
        // together. A text with no match changes nothing but still redraws the list.
        for (PhraseBean phrase : phrases) {
            if (phrase.getContent().equals(text)) {
                phrase.setSelected(!phrase.isSelected());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
