package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.callback.NoteStatusListener;

/**
 * The local broadcasts of recording and merging, and a receiver that hands the merge ones to a
 * NoteStatusListener.
 */
public class RecordBroadCastReceiver extends BroadcastReceiver {
    private static final String PREFIX = "com.selnevio.recordereditor.action.";
    public static final String ACTION_RECORD_START = PREFIX + "RECORD_START";
    public static final String ACTION_RECORD_STARTED = PREFIX + "RECORD_STARTED";
    public static final String ACTION_RECORD_PAUSE = PREFIX + "RECORD_PAUSE";
    public static final String ACTION_RECORD_PAUSED = PREFIX + "RECORD_PAUSED";
    /** Extras percent (int, at most 99), noteId. */
    public static final String ACTION_COMBINE_PROGRESS = PREFIX + "COMBINE_PROGRESS";
    /** Extras audioPath, noteId. */
    public static final String ACTION_COMBINE_SUCCESS = PREFIX + "COMBINE_SUCCESS";
    /** Extras errorCode (String), noteId. */
    public static final String ACTION_COMBINE_ERROR = PREFIX + "COMBINE_ERROR";
    /** A drawing note's audio was merged. Extras noteId, taskId. */
    public static final String ACTION_COMBINE_FINISHED = PREFIX + "COMBINE_FINISHED";
    /** A drawing note's merge failed. Extras errorCode (String), noteId. */
    public static final String ACTION_ERROR = PREFIX + "ERROR";

    private final NoteStatusListener listener;

    public RecordBroadCastReceiver(NoteStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String noteId = intent.getStringExtra("noteId");
        if (ACTION_COMBINE_PROGRESS.equals(action)) {
            listener.onCombineProgress(noteId, intent.getIntExtra("percent", 0));
        } else if (ACTION_COMBINE_SUCCESS.equals(action)) {
            listener.onCombineSuccess(intent.getStringExtra("audioPath"), noteId);
        } else if (ACTION_COMBINE_ERROR.equals(action) || ACTION_ERROR.equals(action)) {
            listener.onCombineError(intent.getStringExtra("errorCode"), noteId);
        } else if (ACTION_COMBINE_FINISHED.equals(action)) {
            listener.onCombineFinish();
        }
    }
}
