package com.selnevio.recordereditor.callback;

/**
 * A note's merge and sync state, as RecordBroadCastReceiver and UploadBroadCastReceiver report it.
 */
public interface NoteStatusListener {
    void onCombineStart();

    void onCombineProgress(String noteId, int percent);

    void onCombineFinish();

    void onCombineError(String errorCode, String noteId);

    /** The merge wrote audioPath; the note waits for upload. */
    void onCombineSuccess(String audioPath, String noteId);

    /** Syncing the note failed. */
    void onNoteFailed(String noteId);
}
