package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selnevio.audio.AudioFileUtils;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.AudioTask;

import java.io.File;
import java.util.List;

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
        String path = encodeOpenTask(repository, noteId);
        if (path != null) {
            repository.addUploadTask(noteId, intent.getStringExtra(EXTRA_ACTION_ID) + "_audioUrl", path, true, false, 0);
        }
    }

    /**
     * Encodes the note's oldest unfinished segment from its PCM file (when that is still there)
     * into the segment's m4a and marks it finished; the m4a path, or null when none is left.
     */
    static String encodeOpenTask(NoteRepository repository, String noteId) {
        List<AudioTask> tasks = repository.getAudioTasks(noteId);
        if (tasks != null) {
            for (AudioTask task : tasks) {
                if (task.getStatu() == 0) {
                    String pcm = task.getLocalPcmFilePath();
                    if (pcm != null && new File(pcm).exists()
                            && AudioFileUtils.pcmToM4a(pcm, task.getLocalFilePath(), "EncodeDrawNoteAudioService", noteId)) {
                        new File(pcm).delete();
                    }
                    repository.markAudioTaskFinished(noteId, task.getAudioId());
                    return task.getLocalFilePath();
                }
            }
        }
        return null;
    }
}
