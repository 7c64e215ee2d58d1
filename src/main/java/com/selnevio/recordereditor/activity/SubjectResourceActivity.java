/*
 * Lists the first page of resources from NoteRepository.listResources and lets the user tick rows,
 * keeping the ticked ones in selectedItems keyed by resource id. The click handler toggles a row's
 * membership, builds its VoiceNoteItem from the row's JSON when it is ticked, and copies the
 * outcome into the row's selected flag before redrawing that one row. The list fills
 * asynchronously when the repository answers; a failure only shows its message.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.NetResourceAdapter;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NetResource;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks subject resources for a note from the top of the cloud listing: a tap ticks or unticks a row; confirm ($2)
 * returns the ticked ones, in the order ticked, as JSON under "1101", cancel ($1) returns nothing.
 */
public class SubjectResourceActivity extends Activity {
    /** The ticked resources by id, as the note items they become. */
    Map<String, VoiceNoteItem> selectedItems = new LinkedHashMap<>();
    String tag = "SubjectResourceActivity";
    /**
     * Filled once by the repository callback; the adapter holds this same list, so a notify after
     * addAll is all it needs.
     */
    final List<NetResource> resources = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_page);
        ((TextView) findViewById(R.id.resource_page_title)).setText(R.string.pick_subject_title);
        Button cancel = findViewById(R.id.resource_page_left);
        cancel.setText(R.string.pick_cancel);
        cancel.setOnClickListener(new SubjectResourceActivity$1(this));
        Button confirm = findViewById(R.id.resource_page_right);
        confirm.setText(R.string.pick_confirm);
        confirm.setOnClickListener(new SubjectResourceActivity$2(this));
        final RecyclerView list = findViewById(R.id.resource_page_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        NetResourceAdapter adapter = new NetResourceAdapter(this, resources, null);
        adapter.setClickListener(position -> {
            NetResource resource = resources.get(position);
            // remove returns null only when the id was not ticked, so one lookup both unticks a
            // row and decides whether to tick it; a tick builds the item from the row's JSON at
            // that moment.
            if (selectedItems.remove(resource.getId()) == null) {
                selectedItems.put(resource.getId(), NetResource.makeBean(resource.getJsonStr()));
            }
            // The flag is read back from the map rather than flipped, so the row's mark always
            // matches the selection.
            resource.setSelected(selectedItems.containsKey(resource.getId()));
            list.getAdapter().notifyItemChanged(position);
        });
        list.setAdapter(adapter);
        // Requested once, at creation; the listing is not reloaded afterwards, and a failure
        // leaves the list empty apart from the toast.
        new NoteRepository(this).listResources("", null, null, 1, new ResultCallback<List<NetResource>>() {
            @Override
            public void onSuccess(List<NetResource> data) {
                resources.addAll(data);
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(SubjectResourceActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
