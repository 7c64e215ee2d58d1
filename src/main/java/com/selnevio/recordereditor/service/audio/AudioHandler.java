/*
 * Contract for a recording backend that works on one note at a time. loadNote binds the note and
 * its earlier audio, start, pause and cancel drive capture, and mergeRecordings or onAudioReady
 * end the session. Status, running duration and the progress listener are exposed to the owning
 * service.
 */
package com.selnevio.recordereditor.service.audio;

import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.service.RecorderService;

/**
 * <p>音频处理器接口</p>
 */
public interface AudioHandler {
    //开始录音
    void start();
    //暂停录音
    void pause();
    //取消录音
    void cancel();
    //音频加载
    void loadNote(String noteId, String localPath, String remotePath, long textDuration, boolean isContinue);
    //音频服务停止
    void stop();
    //设置录音服务状态
    void setStatus(RecorderService.Status status);
    //获取录音服务状态
    RecorderService.Status getStatus();
    //音频合成准备
    void onAudioReady(String audioTaskId);
    //合成录音
    void mergeRecordings();
    //音频服务信息传递
    void onMessage(String message);

    //获取当前正在操作的录音笔记ID
    String getNoteId();
    //获取详细时长
    long getDuration();

    void setDuration(long duration);

    RecordListener getProgressListener();

    void setProgressListener(RecordListener progressListener);
}
