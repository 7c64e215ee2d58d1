/*
 * Binds each note of the shared notes list to a row with its title, time and status text. All rows
 * share one click listener, which tells them apart by the position stored as the row's tag. The
 * status is the entry of the note_status array at the note's state number. When a merge percent
 * above zero is set and the state is neither 3 nor 4, the merging text with that percent is shown
 * instead.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.util.List;

/**
 * The rows of the note list: a note's title, its last change and its state (merging with its percent, waiting,
 * synced, failed, ...).
 */
public class NoteListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<NoteInfo> notes;
    private final View.OnClickListener rowClickListener;

    /** rowClickListener gets the tapped row, its position as the tag. */
    public NoteListAdapter(Context context, List<NoteInfo> notes, View.OnClickListener rowClickListener) {
        this.context = context;
        this.notes = notes;
        this.rowClickListener = rowClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoteViewHolder(LayoutInflater.from(context).inflate(R.layout.note_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteInfo note = notes.get(position);
        NoteViewHolder row = (NoteViewHolder) holder;
        // The tag is set on every bind because a recycled row view moves to a new position.
        row.itemView.setTag(position);
        row.itemView.setOnClickListener(rowClickListener);
        row.titleView.setText(note.getTitle());
        // The creation time is shown while a note has no update time.
        row.timeView.setText(note.getUpdateTime() != null ? note.getUpdateTime() : note.getCreateTime());
        String[] states = context.getResources().getStringArray(R.array.note_status);
        int statu = note.getStatu();
        // A merge in progress shows its percent until the note is merged (4) or has failed (3).
        if (note.getCombinePercent() > 0 && statu != 3 && statu != 4) {
            row.statusView.setText(context.getString(R.string.note_status_merging, note.getCombinePercent()));
        } else {
            // A state outside the array, such as -1 or the array's length, shows an empty status
            // instead of throwing.
            row.statusView.setText(statu >= 0 && statu < states.length ? states[statu] : "");
        }
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    static class NoteViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView timeView;
        final TextView statusView;

        NoteViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.note_title);
            timeView = (TextView) itemView.findViewById(R.id.note_time);
            statusView = (TextView) itemView.findViewById(R.id.note_status);
        }
    }
}
