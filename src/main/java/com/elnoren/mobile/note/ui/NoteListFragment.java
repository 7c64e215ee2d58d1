/*
 * Lists the user's notes in a RecyclerView built in code, with no layout. The adapter gets the
 * fragment's notes list itself. NoteRepository is asked for the first page, and its result is
 * appended to that list before the adapter is told to redraw.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnevio.recordereditor.adapter.NoteListAdapter;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's notes, the first page of the notes module's list. */
public class NoteListFragment extends Fragment {
    /**
     * The adapter holds this list, so adding to it and then calling notifyDataSetChanged is how
     * results reach the screen.
     */
    private final List<NoteInfo> notes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView listView = new RecyclerView(getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        final NoteListAdapter adapter = new NoteListAdapter(getContext(), notes, null);
        listView.setAdapter(adapter);
        Map<String, Object> params = new HashMap<>();
        // The first page is index 0 here, with 20 notes per page and the refresh flag set.
        params.put("currentPage", 0);
        params.put("pageSize", 20);
        params.put("isRefresh", true);
        // Only onSuccess is overridden, so a failed load leaves the list as it was.
        new NoteRepository(getContext()).listNotes(params, new ResultCallback<List<NoteInfo>>() {
            @Override
            public void onSuccess(List<NoteInfo> result) {
                notes.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
        return listView;
    }
}
