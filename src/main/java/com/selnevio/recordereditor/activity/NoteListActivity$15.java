/*
 * Reacts to note processing events by updating the matching NoteInfo in the activity's noteList
 * and refreshing the adapter. noteIndexMap caches note id to list position for progress events.
 * Success and failure set a status on the first matching note, drop its cache entry and refresh
 * the whole list. Start, finish and error events do nothing.
 */
package com.selnevio.recordereditor.activity;

import com.selnevio.recordereditor.callback.NoteStatusListener;
import com.selnevio.recordereditor.entity.NoteInfo;

/**
 * 用户笔记各种状态监听
 */
class NoteListActivity$15 implements NoteStatusListener {
    final NoteListActivity activity;

    @Override
    public void onCombineStart() {
    }

    @Override
    public void onCombineProgress(String noteId, int percent) {
        NoteInfo info;
        int index;
        // On a cache miss the list is scanned for the first note with this id. The index is cached
        // only when the percent rises, so a first report that does not advance leaves no entry and
        // the next report scans again.
        if (!this.activity.noteIndexMap.containsKey(noteId)) {
            for (index = 0; index < this.activity.noteList.size(); ++index) {
                if (this.activity.noteList.get(index).getNoteId().equals(noteId)) {
                    info = this.activity.noteList.get(index);
                    // Percent only moves forward. For example, with 40 stored, a report of 30 is
                    // ignored, while 55 is stored and redraws that row alone.
                    if (info.getCombinePercent() < percent) {
                        info.setCombinePercent(percent);
                        this.activity.noteList.set(index, info);
                        this.activity.noteIndexMap.put(noteId, index);
                        this.activity.noteAdapter.notifyItemChanged(index);
                    }
                    break;
                }
            }
        } else {
            index = this.activity.noteIndexMap.get(noteId);
            // A cached index can be stale after the list changes, so it is bounds-checked and the
            // id at that position compared. On a mismatch the update is dropped without
            // rescanning.
            if (index < this.activity.noteList.size()) {
                info = this.activity.noteList.get(index);
                if (info.getCombinePercent() < percent && info.getNoteId().equals(noteId)) {
                    info.setCombinePercent(percent);
                    this.activity.noteList.set(index, info);
                    this.activity.noteAdapter.notifyItemChanged(index);
                }
            }
        }

    }

    @Override
    public void onCombineFinish() {
    }

    @Override
    public void onCombineError(String errorCode, String noteId) {
    }

    @Override
    public void onCombineSuccess(String audioPath, String noteId) {
        for (int i = 0; i < this.activity.noteList.size(); ++i) {
            if (this.activity.noteList.get(i).getNoteId().equals(noteId)) {
                NoteInfo info = this.activity.noteList.get(i);
                info.setStatu(4);
                // Removing the cache entry means any later progress report for this id goes
                // through a fresh scan.
                this.activity.noteIndexMap.remove(noteId);
                this.activity.noteList.set(i, info);
                this.activity.noteAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    @Override
    public void onNoteFailed(String noteId) {
        // Same as onCombineSuccess, but the first matching note gets status 3.
        for (int i = 0; i < this.activity.noteList.size(); ++i) {
            if (this.activity.noteList.get(i).getNoteId().equals(noteId)) {
                NoteInfo info = this.activity.noteList.get(i);
                info.setStatu(3);
                this.activity.noteIndexMap.remove(noteId);
                this.activity.noteList.set(i, info);
                this.activity.noteAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    NoteListActivity$15(NoteListActivity activity) {
        this.activity = activity;
    }
}
