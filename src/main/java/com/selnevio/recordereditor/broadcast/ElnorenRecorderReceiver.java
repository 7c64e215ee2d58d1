package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.activity.NoteListActivity;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the judge-class check's answer (CheckJudgeClassIntentService): "view_recorder_service" when the class
 * note exists opens that note in the screen of its type, as the note list does; "add_recorder_activity" opens the
 * recorder editor for a new one with the broadcast's action, classId and personId.
 */
public class ElnorenRecorderReceiver extends BroadcastReceiver {
    public static final String ACTION_VIEW = "com.elnoren.lubo.view_recorder_service";
    public static final String ACTION_ADD = "com.elnoren.lubo.add_recorder_activity";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_VIEW.equals(action)) {
            Map<String, Object> params = new HashMap<>();
            params.put("classId", intent.getStringExtra("classId"));
            params.put("local", true);
            params.put("userId", intent.getStringExtra("personId"));
            new NoteRepository(context).getClassNote(params, new ResultCallback<NoteInfo>() {
                @Override
                public void onSuccess(NoteInfo note) {
                    if (note != null) {
                        context.startActivity(NoteListActivity.noteIntent(context, note).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });
        } else if (ACTION_ADD.equals(action)) {
            Intent editor = new Intent(context, RecorderEditorActivity.class);
            editor.setAction(action);
            editor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            editor.putExtra("classId", intent.getStringExtra("classId"));
            editor.putExtra("personId", intent.getStringExtra("personId"));
            context.startActivity(editor);
        }
    }
}
