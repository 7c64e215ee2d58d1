/*
 * Changes only how a session ends and keeps the base class's recording flow. Its mergeRecordings
 * encodes stored segments, uploads or syncs only when recording never reached the ready state. It
 * also leaves notifications in place, unlike the base version.
 */
package com.selnevio.recordereditor.service.audio;

import android.text.TextUtils;

import com.selnevio.core.xutils.common.log.AppLogger;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.RecorderService.Status;
import com.selnevio.recordereditor.service.UploadService;

import java.util.UUID;

/**
 * <p>多个录音片段的录音服务类实现</p>
 */
public class MultipleAudioHandlerImpl extends AudioHandlerImpl {

    public MultipleAudioHandlerImpl(RecorderService service) {
        super(service);
    }


    @Override
    public void mergeRecordings() {
        if (status == RecorderService.Status.STATUS_PAUSE && !merging){
            AppLogger.info("MultipleAudioHandlerImpl","当前录音状态为暂停，且没有在合成",noteId);
            encodeSegments();
        }else if(status==Status.STATUS_NO_READY) {
            if (segmentPaths != null && segmentPaths.size() > 0) {
                AppLogger.info("MultipleAudioHandlerImpl","没有新的录音，但是存在需要合并的文件",noteId);
                encodeSegments();
            }else if(!TextUtils.isEmpty(serverUrl) && !serverUrl.toLowerCase().startsWith("http")){
                AppLogger.info("MultipleAudioHandlerImpl","奇怪的情况日志，远程路径保存成了本地路径，则需要将单个本地路径保存为服务器路径",noteId);
                final String taskId = "task_" + UUID.randomUUID().toString().replaceAll("-","");
                taskStore.addUploadTask(noteId,taskId,localPath,true,false, 0);
                taskStore.setNoteStatus(noteId, 4);
                UploadService.startSyncFile(service,noteId,localPath,taskId);
            }else {
                AppLogger.info("MultipleAudioHandlerImpl","没有音频数据需要上传",noteId);
                taskStore.setNoteStatus(noteId, 4);
                UploadService.startSyncNote(service,noteId);
            }

        }
        // Set before the muxer stops, so a segment that finishes afterwards takes onFinished's
        // encode branch.
        status = Status.STATUS_STOP;
        if (muxer!=null) {
            muxer.stop();
            muxer = null;
        }
        // No notifications are cancelled here, unlike the base method.
        cancelTimer();
    }

}
