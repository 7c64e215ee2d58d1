package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.callback.NoteStatusListener;

/**
 * The local broadcasts of uploading and syncing, and a receiver that hands a failed sync to a
 * NoteStatusListener.
 */
public class UploadBroadCastReceiver extends BroadcastReceiver {
    private static final String PREFIX = "com.selnevio.recordereditor.action.";
    /** Extra itemId. */
    public static final String ACTION_UPLOAD_FAIL = PREFIX + "UPLOAD_FAIL";
    /** Extras url, itemId. */
    public static final String ACTION_UPLOAD_SUCCESS = PREFIX + "UPLOAD_SUCCESS";
    /** Extras itemId, percent. */
    public static final String ACTION_UPLOAD_PROGRESS = PREFIX + "UPLOAD_PROGRESS";
    /** Extra noteId. */
    public static final String ACTION_SYNC_FAIL = PREFIX + "SYNC_FAIL";
    /** Extra allData. */
    public static final String ACTION_SAVE_SUCCESS = PREFIX + "SAVE_SUCCESS";

    private final NoteStatusListener listener;

    public UploadBroadCastReceiver(NoteStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SYNC_FAIL.equals(intent.getAction())) {
            listener.onNoteFailed(intent.getStringExtra("noteId"));
        }
    }
}
