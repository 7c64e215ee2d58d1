/*
 * Pause and stop handling for a recording that is not uploaded. onMessage pauses by stopping the
 * muxer, telling the screen through a local broadcast and showing a paused notification.
 * encodeSegments passes the newest segment to the progress listener and stops the service.
 * onAudioReady releases the muxer and cancels the notification and the timer.
 */
package com.selnevio.recordereditor.service.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.NotificationReceiver;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.NotificationHelper;

/**
 *录制处理
 */

public class BasicRecordHandler extends AudioHandlerImpl {

    public BasicRecordHandler(RecorderService service) {
        super(service);
    }

    @Override
    public void onMessage(String message) {
        // A second pause request while already paused does nothing, so the broadcast and the
        // notification are not repeated.
        if (status == RecorderService.Status.STATUS_PAUSE)
            return;

        if (muxer != null) {
            muxer.stop(); // 结束编码音频文件
            // Status becomes paused only when a muxer existed; with no muxer, the broadcast and
            // notification below still go out.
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
        // Using the notification id as request code with FLAG_UPDATE_CURRENT makes a later call
        // replace the noteId extra of the same pending intent instead of creating another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.getInstance().showRecordingNotification(service, service.getString(R.string.meeting_recording_in),
                service.getString(R.string.recorder_pause_already), RecorderEditorActivity.RECORD_NOTIFICATION_ID, true,
                Notification.FLAG_ONGOING_EVENT, pendingIntent);

    }

    @Override
    protected void encodeSegments() {
        if (segmentPaths != null && progressListener != null && segmentPaths.size() > 0) {
            // Only the last segment path is reported, with an empty string as second argument.
            // With no segments or no listener, nothing is reported but the service still stops.
            progressListener.onComplete(segmentPaths.get(segmentPaths.size() - 1), "");
        }
        status = RecorderService.Status.STATUS_STOP;
        service.stopSelf();
    }

    @Override
    protected void onRecordingPaused() {

    }

    @Override
    public void onAudioReady(String message) {
        status = RecorderService.Status.STATUS_STOP;
        if (muxer != null) {
            muxer.stop();
            muxer = null;
        }

        NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID);

        cancelTimer();
    }

}
