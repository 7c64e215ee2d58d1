/*
 * Runs the note list screen; onCreate reads the search extras, builds the list and its scroll
 * paging, registers local receivers for merge and sync events, loads page 0 and asks the
 * repository for the latest app version. loadNotes is the only way data enters noteList; it and
 * the scroll listener share currentPage, loading and lastPageFull. Child screens started with
 * request code 2001 send the list back to page 0 when they return RESULT_OK. onDestroy unregisters
 * the receivers that onCreate registered.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.NoteListAdapter;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.broadcast.UploadBroadCastReceiver;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notes module's home: the user's notes (from the server, with the local ones not yet synced, or from the local
 * database when offline), new-note buttons, search, and the merge/sync state of each row. In search mode (extras
 * searchkeyword, keys, isSearch) it lists the search results.
 */
public class NoteListActivity extends Activity {
    /**
     * Sent as pageSize, and also the test for paging: a reply with at least this many notes counts
     * as a full page, so another may follow.
     */
    static final int PAGE_SIZE = 20;

    List<NoteInfo> noteList = new ArrayList<>();
    /** noteId -> row, cached by the merge-progress updates. */
    Map<String, Integer> noteIndexMap = new HashMap<>();
    RecyclerView.Adapter noteAdapter;
    TextView actionButton;
    String searchKeyword;
    private String keys;
    private boolean isSearch;
    /**
     * currentPage is the last page that loaded, loading is true while a request is out, and
     * lastPageFull says whether the last reply filled a page; together they decide whether
     * scrolling asks for more.
     */
    private int currentPage;
    private boolean loading;
    private boolean lastPageFull;
    private View emptyView;
    private NoteRepository repository;
    private RecordBroadCastReceiver recordReceiver;
    private UploadBroadCastReceiver uploadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        repository = new NoteRepository(this);
        Intent intent = getIntent();
        searchKeyword = intent.getStringExtra("searchkeyword");
        keys = intent.getStringExtra("keys");
        isSearch = intent.getBooleanExtra("isSearch", false);
        ((TextView) findViewById(R.id.top_title)).setText(isSearch ? R.string.fast_note_search_result : R.string.note_list_title);
        actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(new NoteListActivity$19(this));
        emptyView = findViewById(R.id.note_list_empty);

        RecyclerView listView = findViewById(R.id.note_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        noteAdapter = new NoteListAdapter(this, noteList, new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                // The row's tag is read as its index into noteList, so the tag must match the
                // row's current position.
                openNote(noteList.get((Integer) row.getTag()));
            }
        });
        listView.setAdapter(noteAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The next page loads when the end of the list shows.
                if (!loading && lastPageFull && !view.canScrollVertically(1)) {
                    // For example, after page 0 returns 20 notes, reaching the bottom asks for
                    // page 1; if that returns 7, lastPageFull turns false and no further page is
                    // requested.
                    loadNotes(currentPage + 1);
                }
            }
        });

        findViewById(R.id.note_list_close).setOnClickListener(new NoteListActivity$18(this));
        findViewById(R.id.new_voice_note).setOnClickListener(new NoteListActivity$16(this));
        emptyView.setOnClickListener(new NoteListActivity$17(this));
        findViewById(R.id.new_note_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2001 is shared with openNote, so whatever the type picker leads to
                // can trigger a reload on return.
                startActivityForResult(new Intent(NoteListActivity.this, SelectNoteTypeActivity.class), 2001);
            }
        });

        // The merge and sync state of the notes, for as long as this screen lives.
        NoteListActivity$15 statusListener = new NoteListActivity$15(this);
        // One status listener serves both receivers, so merge progress and sync failures arrive
        // through the same object.
        recordReceiver = new RecordBroadCastReceiver(statusListener);
        uploadReceiver = new UploadBroadCastReceiver(statusListener);
        // The record receiver gets progress, success and error from one filter; the upload
        // receiver only hears sync failures.
        IntentFilter recordFilter = new IntentFilter(RecordBroadCastReceiver.ACTION_COMBINE_PROGRESS);
        recordFilter.addAction(RecordBroadCastReceiver.ACTION_COMBINE_SUCCESS);
        recordFilter.addAction(RecordBroadCastReceiver.ACTION_COMBINE_ERROR);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(recordReceiver, recordFilter);
        manager.registerReceiver(uploadReceiver, new IntentFilter(UploadBroadCastReceiver.ACTION_SYNC_FAIL));

        // The first page fills the list; later pages come only from scrolling.
        loadNotes(0);
        // Runs alongside the note load; its callback is a separate class and does not touch the
        // paging state.
        repository.getLatestVersionInfo(getString(R.string.voice_note_version), new NoteListActivity$20(this));
    }

    /** Loads a page of notes; page 0 replaces the list. */
    void loadNotes(final int page) {
        // Set before the request so scroll events during the wait cannot start a duplicate load of
        // the same page.
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("currentPage", page);
        params.put("pageSize", PAGE_SIZE);
        params.put("isRefresh", true);
        params.put("keys", keys);
        params.put("searchkeyword", searchKeyword);
        params.put("isSearch", isSearch);
        repository.listNotes(params, new ResultCallback<List<NoteInfo>>() {
            @Override
            public void onSuccess(List<NoteInfo> notes) {
                // Page 0 replaces the list; noteIndexMap is cleared too, because its cached rows
                // point into the old list.
                if (page == 0) {
                    noteList.clear();
                    noteIndexMap.clear();
                }
                // A null reply is treated as an empty page: nothing is added and lastPageFull
                // becomes false.
                if (notes != null) {
                    noteList.addAll(notes);
                }
                currentPage = page;
                lastPageFull = notes != null && notes.size() >= PAGE_SIZE;
                loading = false;
                noteAdapter.notifyDataSetChanged();
                // Shown only when no notes are left after a page 0 load or any later load.
                emptyView.setVisibility(noteList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String msg) {
                // A failure leaves the list, currentPage and lastPageFull as they were, so the
                // next scroll to the bottom retries the same page.
                loading = false;
            }
        });
    }

    /**
     * The screen that opens a saved note of its type: a drawing ("7") on the drawing board, a voice note ("2") in the
     * player, a text note in the editor; each reads the extras it needs.
     */
    public static Intent noteIntent(Context context, NoteInfo note) {
        // The type is compared with "7".equals and "2".equals, so a null or any other type falls
        // through to NewNoteActivity.
        Class<?> screen = "7".equals(note.getNoteType()) ? SyncDrawBoardActivity.class
                : "2".equals(note.getNoteType()) ? PlayerActivity.class : NewNoteActivity.class;
        // The cast selects the Parcelable overload of putExtra; it fails at run time if NoteInfo
        // is not Parcelable.
        return new Intent(context, screen).putExtra("noteId", note.getNoteId()).putExtra("noteInfo", (Parcelable) note)
                .putExtra("noteType", note.getNoteType());
    }

    /** Opens a saved note in the screen of its type; the player returns no result. */
    private void openNote(NoteInfo note) {
        // Every other type is started with request code 2001, so coming back with RESULT_OK
        // reloads the list.
        if ("2".equals(note.getNoteType())) {
            startActivity(noteIntent(this, note));
        } else {
            startActivityForResult(noteIntent(this, note), 2001);
        }
    }

    /**
     * The title is formatted with latestVersion; Update now hands downloadUrl to any app that
     * handles ACTION_VIEW, and Later only dismisses the dialog.
     */
    void showUpdateDialog(String detail, String latestVersion, final String downloadUrl) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_title, latestVersion))
                .setMessage(detail)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A note was made or changed in a child screen.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            // Reloading from page 0 replaces any later pages already shown, so the list shows only
            // the first page again.
            loadNotes(0);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Both receivers were registered in onCreate, so each is removed here before the activity
        // is torn down.
        manager.unregisterReceiver(recordReceiver);
        manager.unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }
}
