/*
 * Edits the search history, a JSON list of keywords stored under HISTORY_KEY. loadHistory reads it
 * into a selectable TagContainerLayout. Each tap flips one tag's selection and turns the remove
 * button red or grey depending on whether any tag is still selected. removeSelected drops the
 * selected texts, writes the remaining list back to the same key, and resets the select-all label
 * and the button.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.core.views.components.TagView;
import com.selnevio.recordereditor.R;
import com.selnevio.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/** Manages the search history: tap tags (or select all) and remove them; done returns RESULT_OK. */
public class HistoryManagementActivity extends Activity {
    /** The search history, shared with the search page: a JSON list of keywords in {@link AppPreferences}. */
    static final String HISTORY_KEY = "search_history";

    TextView selectAllView;
    TagContainerLayout tagLayout;

    static List<String> loadHistory(Context context) {
        String json = AppPreferences.getInstance(context).getString(HISTORY_KEY);
        // With nothing stored yet, the result is an empty, mutable list.
        return json == null ? new ArrayList<String>() : JSON.parseArray(json, String.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_management);
        selectAllView = findViewById(R.id.select_all);
        selectAllView.setText(getString(R.string.search_all_select));
        tagLayout = findViewById(R.id.history_tags);
        tagLayout.setIsTagViewClickable(true);
        tagLayout.setIsTagViewSelectable(true);
        tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Selection is flipped here by hand, and the button's state is recomputed from the
                // selected texts after every tap.
                TagView tag = tagLayout.getTagView(position);
                if (tag.getIsViewSelected()) {
                    tag.deselectView();
                } else {
                    tag.selectView();
                }
                showRemoveButton(!tagLayout.getSelectedTagViewText().isEmpty());
            }

            @Override
            public void onTagCrossClick(int position) {
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }
        });
        tagLayout.setTags(loadHistory(this));
        selectAllView.setOnClickListener(new HistoryManagementActivity$1(this));
        findViewById(R.id.history_done).setOnClickListener(new HistoryManagementActivity$2(this));
        findViewById(R.id.remove_btn).setOnClickListener(new HistoryManagementActivity$3(this));
    }

    void removeSelected() {
        List<String> history = tagLayout.getTags();
        // removeAll drops every tag equal to a selected text, so duplicate keywords are removed
        // together.
        history.removeAll(tagLayout.getSelectedTagViewText());
        // The shortened list is saved before the tags are reset, so the stored history and the
        // screen stay the same list.
        AppPreferences.getInstance(this).putString(HISTORY_KEY, JSON.toJSONString(history));
        tagLayout.setTags(history);
        // The label and the button return to their idle state along with the removal.
        selectAllView.setText(getString(R.string.search_all_select));
        showRemoveButton(false);
    }

    private void showRemoveButton(boolean active) {
        findViewById(R.id.remove_btn).setBackgroundResource(active ? R.drawable.circle_red_corner : R.drawable.circle_grey_corner);
    }
}
