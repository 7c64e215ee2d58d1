package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.activity.RecorderEditorActivity;

/**
 * Receives the judge-class check's answer (CheckJudgeClassIntentService) and opens the recorder editor for the
 * class: "view_recorder_service" when the class note exists, "add_recorder_activity" for a new one. The editor
 * gets the broadcast's action and its classId and personId.
 */
public class ElnorenRecorderReceiver extends BroadcastReceiver {
    private static final String ACTION_VIEW = "com.elnoren.lubo.view_recorder_service";
    private static final String ACTION_ADD = "com.elnoren.lubo.add_recorder_activity";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_VIEW.equals(action) || ACTION_ADD.equals(action)) {
            Intent editor = new Intent(context, RecorderEditorActivity.class);
            editor.setAction(action);
            editor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            editor.putExtra("classId", intent.getStringExtra("classId"));
            editor.putExtra("personId", intent.getStringExtra("personId"));
            context.startActivity(editor);
        }
    }
}
