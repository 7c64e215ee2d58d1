package com.selnevio.recordereditor.activity;

import com.selnevio.recordereditor.callback.NoteStatusListener;
import com.selnevio.recordereditor.entity.NoteInfo;

/**
 * 用户笔记各种状态监听
 */
class NoteListActivity$15 implements NoteStatusListener {
    final NoteListActivity this$0;

    @Override
    public void onCombineStart() {
    }

    @Override
    public void onCombineProgress(String noteId, int percent) {
        NoteInfo info;
        int index;
        // Uncached note: scan the list by id. The index is cached only when the progress actually
        // rose.
        if (!this.this$0.noteIndexMap.containsKey(noteId)) {
            for (index = 0; index < this.this$0.noteList.size(); ++index) {
                if (((NoteInfo) this.this$0.noteList.get(index)).getNoteId().equals(noteId)) {
                    info = (NoteInfo) this.this$0.noteList.get(index);
                    // Progress only ever increases. For example, a stored 40 ignores a later 30
                    // but takes 55.
                    if (info.getCombinePercent() < percent) {
                        info.setCombinePercent(percent);
                        this.this$0.noteList.set(index, info);
                        this.this$0.noteIndexMap.put(noteId, index);
                        this.this$0.noteAdapter.notifyItemChanged(index);
                    }
                    break;
                }
            }
        } else {
            // A cached index can be stale after the list changes, so both the bound and the id are
            // checked. On mismatch the update is dropped without a rescan.
            index = (Integer) this.this$0.noteIndexMap.get(noteId);
            if (index < this.this$0.noteList.size()) {
                info = (NoteInfo) this.this$0.noteList.get(index);
                if (info.getCombinePercent() < percent && info.getNoteId().equals(noteId)) {
                    info.setCombinePercent(percent);
                    this.this$0.noteList.set(index, info);
                    this.this$0.noteAdapter.notifyItemChanged(index);
                }
            }
        }

    }

    @Override
    public void onCombineFinish() {
    }

    @Override
    public void onCombineError(String first, String second) {
    }

    @Override
    public void onCombineSuccess(String first, String noteId) {
        // Only the first note with this id gets status 4, and the whole list is redrawn.
        for (int i = 0; i < this.this$0.noteList.size(); ++i) {
            if (((NoteInfo) this.this$0.noteList.get(i)).getNoteId().equals(noteId)) {
                NoteInfo info = (NoteInfo) this.this$0.noteList.get(i);
                info.setStatu(4);
                this.this$0.noteIndexMap.remove(noteId);
                this.this$0.noteList.set(i, info);
                this.this$0.noteAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    @Override
    public void onNoteFailed(String noteId) {
        // Same as onCombineSuccess, but the first matching note gets status 3.
        for (int i = 0; i < this.this$0.noteList.size(); ++i) {
            if (((NoteInfo) this.this$0.noteList.get(i)).getNoteId().equals(noteId)) {
                NoteInfo info = (NoteInfo) this.this$0.noteList.get(i);
                info.setStatu(3);
                this.this$0.noteIndexMap.remove(noteId);
                this.this$0.noteList.set(i, info);
                this.this$0.noteAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    NoteListActivity$15(NoteListActivity activity) {
        this.this$0 = activity;
    }
}
