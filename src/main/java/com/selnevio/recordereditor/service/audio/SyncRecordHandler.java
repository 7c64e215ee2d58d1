/*
 * Pause and stop handling for a recording whose audio is uploaded. The string passed to onMessage
 * or onAudioReady becomes taskKey, and taskKey plus "_audioUrl" names the upload task looked up in
 * NoteRepository. onRecordingPaused either creates that task for the newest segment or merges the
 * segment into the task's file. encodeSegments creates the task only when it is missing, starts a
 * note sync and stops the service. onAudioReady starts a sync if recording was paused, then
 * releases the muxer, the notification and the timer.
 */
package com.selnevio.recordereditor.service.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnevio.common.AppPaths;
import com.selnevio.core.xutils.common.log.AppLogger;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.NotificationReceiver;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.UploadTask;
import com.selnevio.recordereditor.service.CombineDrawNoteAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;
import com.selnevio.utils.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncRecordHandler extends AudioHandlerImpl {

    /**
     * Written by onMessage and onAudioReady; the upload-task lookups in encodeSegments and
     * onRecordingPaused build their key from whatever value was stored last.
     */
    private String taskKey;

    public SyncRecordHandler(RecorderService service) {
        super(service);
    }

    @Override
    public void onMessage(String message) {
        // Stored before the paused check, so even a repeated pause request updates the key.
        this.taskKey = message;

        if (status == RecorderService.Status.STATUS_PAUSE)
            return;
        if (muxer != null) {
            muxer.stop(); // 结束编码音频文件
            status = RecorderService.Status.STATUS_PAUSE;
        }

        // 通知界面更新
        duration = 0;

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(service);
        Intent notifyIntent = new Intent();
        notifyIntent.setAction(RecordBroadCastReceiver.ACTION_RECORD_PAUSED);
        broadcastManager.sendBroadcast(notifyIntent);

        Intent intent = new Intent(service, NotificationReceiver.class);
        intent.putExtra("noteId", noteId);
        intent.setAction(NotificationReceiver.ACTION_IS_RECORDING);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.getInstance().showRecordingNotification(service, service.getString(R.string.meeting_recording_in),
                service.getString(R.string.recorder_pause_already), RecorderEditorActivity.RECORD_NOTIFICATION_ID, true,
                Notification.FLAG_ONGOING_EVENT, pendingIntent);
    }

    @Override
    protected void encodeSegments() {
        AppLogger.info("SyncDrawboardAudioHandlerImpl", "handlePauseAudioFile starting", noteId);
        if (segmentPaths != null && progressListener != null && segmentPaths.size() > 0) {
            NoteRepository repository = new NoteRepository(service);
            UploadTask uploadTask = repository.getUploadTask(noteId, taskKey + "_audioUrl");
            // When a task already exists for this key, nothing happens here: no sync is started
            // and the audio tasks are kept.
            if (uploadTask == null) {
                repository.addUploadTask(noteId, taskKey + "_audioUrl", segmentPaths.get(segmentPaths.size() - 1), true, false, 0);
                UploadService.startSyncNote(service, noteId);
                // Audio task rows for the note are deleted only after the upload task is recorded
                // and the sync is started.
                repository.deleteAudioTasks(noteId);
            }
        }
        status = RecorderService.Status.STATUS_STOP;
        service.stopSelf();
    }

    @Override
    protected void onRecordingPaused() {
        AppLogger.info("SyncDrawboardAudioHandlerImpl", "handlePauseAudioFile starting", noteId);
        if (segmentPaths != null && progressListener != null && segmentPaths.size() > 0) {
            NoteRepository repository = new NoteRepository(service);
            UploadTask uploadTask = repository.getUploadTask(noteId, taskKey + "_audioUrl");
            if (uploadTask != null) {
                // 将最新片段合并到已有的上传音频中
                List<String> tmpInFileList = new ArrayList<>();
                String lastPath = segmentPaths.get(segmentPaths.size() - 1);
                // The newest segment is taken out of segmentPaths, so a later pause or
                // encodeSegments sees the previous one as last. For example, paths [a, b, c]
                // become [a, b] and c is merged.
                segmentPaths.remove(segmentPaths.size() - 1);
                tmpInFileList.add(lastPath);
                // The merge ends by pointing this key's upload task at the merged file.
                String taskId = taskKey + "_audioUrl";
                // The name joins noteId, an underscore, the remaining segment count, a
                // minute-resolution timestamp with 12-hour hh and a random double below 100000.
                // The random part makes a name clash between merges in the same minute unlikely.
                String outFilePath = AppPaths.getFilePath(noteId + "_" + segmentPaths.size() + new SimpleDateFormat("yyyyMMddhhmm").format(new Date()) + Math.random() * 100000.0, ".m4a");
                // The inputs are the segment and the task's current local file, combined into
                // outFilePath. The list is copied before it is passed on.
                CombineDrawNoteAudioService.startCombine(service, new ArrayList<>(tmpInFileList), null, uploadTask.getLocalFilePath(), outFilePath, noteId, taskId);
            } else {
                // With no task yet, the newest segment itself becomes the upload file and the
                // segment list is not shortened.
                repository.addUploadTask(noteId, taskKey + "_audioUrl", segmentPaths.get(segmentPaths.size() - 1), true, false, 0);
                repository.deleteAudioTasks(noteId);
            }
        }
    }

    @Override
    public void onAudioReady(String message) {
        this.taskKey = message;
        // Status is read here before it is set to stop below; swapping the two steps would skip
        // this sync.
        if (status == RecorderService.Status.STATUS_PAUSE)
            UploadService.startSyncNote(service, noteId);

        status = RecorderService.Status.STATUS_STOP;
        if (muxer != null) {
            muxer.stop();
            muxer = null;
        }

        NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID);

        cancelTimer();
    }
}
