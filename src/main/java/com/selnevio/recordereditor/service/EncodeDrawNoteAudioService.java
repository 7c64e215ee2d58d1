package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.db.NoteRepository;

/**
 * Recovers a drawing note's recording that never finished: each request encodes the oldest
 * unfinished segment again from its PCM file and makes it the audio of the given action (upload
 * task "<actionId>_audioUrl").
 */
public class EncodeDrawNoteAudioService extends IntentService {
    private static final String ACTION_ENCODE = "com.selnevio.recordereditor.service.action.encode.drawnote";
    private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.note_id";
    private static final String EXTRA_ACTION_ID = "com.selnevio.recordereditor.service.extra.action_id";

    public EncodeDrawNoteAudioService() {
        super("EncodeDrawNoteAudioService");
    }

    public static void startEncode(Context context, String noteId, String actionId) {
        Intent intent = new Intent(context, EncodeDrawNoteAudioService.class);
        intent.setAction(ACTION_ENCODE);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_ACTION_ID, actionId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_ENCODE.equals(intent.getAction())) {
            return;
        }
        String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
        NoteRepository repository = new NoteRepository(this);
        String path = EncodeIntentService.encodeOpenTask(repository, noteId);
        if (path != null) {
            repository.addUploadTask(noteId, intent.getStringExtra(EXTRA_ACTION_ID) + "_audioUrl", path, true, false, 0);
        }
    }
}
