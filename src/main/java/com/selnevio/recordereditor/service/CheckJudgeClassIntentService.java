/*
 * Decides whether a class's note should be viewed or added, by querying the note repository on the
 * IntentService worker thread and broadcasting the matching action. startCheckJudgeClass packs the
 * ids into an intent, onHandleIntent unpacks them when the action matches, and checkJudgeClass
 * runs the query. A non-null result sends ACTION_VIEW and a null one ACTION_ADD, both to
 * ElnorenRecorderReceiver; a query error shows a toast instead.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.broadcast.ElnorenRecorderReceiver;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查录播评课，是查看还是添加
 */
public class CheckJudgeClassIntentService extends IntentService {
    /**
     * onHandleIntent ignores any intent with a different action, so only intents built by
     * startCheckJudgeClass run the query.
     */
    private static final String ACTION_CHECK_JUDGE_CLASS = "com.selnevio.recordereditor.service.action.check_judge_class";

    public CheckJudgeClassIntentService() {
        super("CheckJudgeClassIntentService");
    }

    /**
     * 检查录播评课是查看还是添加
     */
    public static void startCheckJudgeClass(Context context, String classId, String personId) {
        Intent intent = new Intent(context, CheckJudgeClassIntentService.class);
        intent.setAction(ACTION_CHECK_JUDGE_CLASS);
        intent.putExtra("classId", classId);
        // The person id travels under the "userId" key here but is rebroadcast under "personId".
        intent.putExtra("userId", personId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped without any query.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHECK_JUDGE_CLASS.equals(action)) {
                final String classId = intent.getStringExtra("classId");
                final String userId = intent.getStringExtra("userId");
                checkJudgeClass(classId, userId);
            }
        }
    }

    /**
     * 检查录播评课是查看还是添加
     */
    private void checkJudgeClass(String classId, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        // classId and userId may be null if the extras were missing.
        params.put("local", true);
        params.put("userId", userId);
        new NoteRepository(this).getClassNote(params, new ResultCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo data) {
                // Any non-null note counts as existing and selects viewing.
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("classId", classId);
                    intent.putExtra("personId", userId);
                    // The explicit component delivers the broadcast only to
                    // ElnorenRecorderReceiver.
                    intent.setComponent(new ComponentName(CheckJudgeClassIntentService.this, ElnorenRecorderReceiver.class));
                    intent.setAction(ElnorenRecorderReceiver.ACTION_VIEW);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("classId", classId);
                    intent.putExtra("personId", userId);
                    intent.setComponent(new ComponentName(CheckJudgeClassIntentService.this, ElnorenRecorderReceiver.class));
                    // Same extras and target as the view branch; only the action differs.
                    intent.setAction(ElnorenRecorderReceiver.ACTION_ADD);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onError(String msg) {
                // No broadcast is sent on error, so the receiver gets neither action.
                Toast.makeText(CheckJudgeClassIntentService.this, getString(R.string.query_data_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
