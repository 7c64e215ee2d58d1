package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selnevio.common.AppPaths;
import com.selnevio.recordereditor.db.NoteRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Ends a voice note's recording: segments whose recording never finished (audio task status 0)
 * are encoded again from their PCM side files, then CombineAudioService merges the note's audio
 * and the segments into a new file and hands it to upload.
 */
public class EncodeIntentService extends IntentService {
    private static final String ACTION_ENCODE = "com.selnevio.recordereditor.service.action.encode";
    private static final String EXTRA_AUDIO_PATH = "com.selnevio.recordereditor.service.extra.audio_path";
    private static final String EXTRA_REMOTE_AUDIO = "com.selnevio.recordereditor.service.extra.remote.audio";
    private static final String EXTRA_LOCAL_AUDIO = "com.selnevio.recordereditor.service.extra.local.audio";
    private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.note_id";

    public EncodeIntentService() {
        super("EncodeIntentService");
    }

    public static void startEncode(Context context, String noteId, String localPath, String serverUrl,
            List<String> segmentPaths) {
        Intent intent = new Intent(context, EncodeIntentService.class);
        intent.setAction(ACTION_ENCODE);
        intent.putStringArrayListExtra(EXTRA_AUDIO_PATH, new ArrayList<>(segmentPaths));
        intent.putExtra(EXTRA_REMOTE_AUDIO, serverUrl);
        intent.putExtra(EXTRA_LOCAL_AUDIO, localPath);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_ENCODE.equals(intent.getAction())) {
            return;
        }
        String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
        NoteRepository repository = new NoteRepository(this);
        while (EncodeDrawNoteAudioService.encodeOpenTask(repository, noteId) != null) {
            // every unfinished segment
        }
        // A new name each time, so the merge never writes over the note's audio it reads.
        String outUrl = AppPaths.getFilePath(noteId + "_" + System.currentTimeMillis(), ".m4a");
        CombineAudioService.startCombineAudio(this, intent.getStringArrayListExtra(EXTRA_AUDIO_PATH),
                intent.getStringExtra(EXTRA_REMOTE_AUDIO), intent.getStringExtra(EXTRA_LOCAL_AUDIO), outUrl, noteId,
                "task_" + UUID.randomUUID().toString().replaceAll("-", ""));
    }
}
