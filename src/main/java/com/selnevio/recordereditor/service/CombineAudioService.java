/*
 * Merges a note's recorded audio segments into one MPEG-4 file on the service's worker thread,
 * then hands the result to UploadService. The combine action first deals with an optional local
 * recording: a .wav copy is converted to .m4a, and a missing file is downloaded from the remote
 * URL. The recording is then prepended to the segment list, which is saved through NoteRepository;
 * the recombine action skips this and merges whatever audio rows the repository already holds for
 * the note. combineAudioFiles reads those rows back and copies the first audio track of each file,
 * sample by sample, into a MediaMuxer with continuous timestamps. Progress, success or failure
 * reach the editor through local broadcasts, with percentages measured against the byte total
 * stored in totalSize before merging.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selnevio.audio.AudioFileUtils;
import com.selnevio.audio.AudioMuxer;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.common.log.AppLogger;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.AudioRecordItem;
import com.selnevio.utils.NotificationHelper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * <p> 合并音频服务</p>
 */

public class CombineAudioService extends IntentService {

    /**
     * Action and extra keys shared by the two static starters and onHandleIntent; a starter and
     * the handler must use the same key for a value to arrive.
     */
    private static final String ACTION_COMBINE_AUDIO = "com.selnevio.recordereditor.service.combine.audio";
    private static final String ACTION_RECOMBINE_AUDIO = "com.selnevio.recordereditor.service.recombine.audio";
    private static final String EXTRA_AUDIO_PATH = "com.selnevio.recordereditor.service.extra.audio_path";
    private static final String EXTRA_REMOTE_AUDIO = "com.selnevio.recordereditor.service.extra.remote.audio";
    private static final String EXTRA_LOCAL_AUDIO = "com.selnevio.recordereditor.service.extra.local.audio";
    private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.note_id";
    private static final String EXTRA_TASK_ID = "com.selnevio.recordereditor.service.extra.task_id";
    private static final String EXTRA_OUT_URL = "com.selnevio.recordereditor.service.extra.out.url";
    private AudioMuxer combiner;
    /**
     * Set by the download callback's onSuccess and read, then cleared, in onFinished, so only a
     * successful download leads to a merge.
     */
    private boolean downloadDone;
    private float progress;
    /**
     * Byte total of the current merge's files and the denominator for every percentage
     * sendProgress broadcasts; calculateTotalSize resets it.
     */
    private long totalSize = 0;

    public CombineAudioService() {
        super("CombineAudioService");
    }

    /**
     * 开始合并音频
     */
    public static void startCombineAudio(Context context, ArrayList<String> paths,
            String remote, String local, String outUrl, String noteId, String taskId) {
        // Builds an explicit intent carrying the segment paths, the optional remote and local
        // recording, the output path and the IDs; IntentService queues it and runs onHandleIntent
        // on its worker thread.
        Intent intent = new Intent(context, CombineAudioService.class);
        intent.setAction(ACTION_COMBINE_AUDIO);
        intent.putStringArrayListExtra(EXTRA_AUDIO_PATH, paths);
        intent.putExtra(EXTRA_REMOTE_AUDIO, remote);
        intent.putExtra(EXTRA_LOCAL_AUDIO, local);
        intent.putExtra(EXTRA_OUT_URL, outUrl);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        context.startService(intent);
    }

    /**
     * 开始不下载，只合并
     */
    public static void startRecombineAudio(Context context, String outUrl, String noteId, String taskId) {
        // Carries only the output path and IDs: the merge then relies on audio rows already saved
        // for the note, for example by an earlier combine request.
        Intent intent = new Intent(context, CombineAudioService.class);
        intent.setAction(ACTION_RECOMBINE_AUDIO);
        intent.putExtra(EXTRA_OUT_URL, outUrl);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        context.startService(intent);
    }

    /**
     * Dispatches by action. The combine action has four outcomes: with no local path, the given
     * paths are merged; an existing local .wav is converted and its .m4a copy prepended; any other
     * existing local file is prepended as is; a local path that is set but missing is downloaded
     * first, and the download callback finishes the work. Every case that goes on saves the list
     * with saveNoteAudios before calling combineAudioFiles, because the merge reads its inputs
     * from the repository, not from the intent.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_COMBINE_AUDIO.equals(action)) {
                final ArrayList<String> audioPathList = intent.getStringArrayListExtra(EXTRA_AUDIO_PATH);
                // 获取笔记ID
                String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                final String remote = intent.getStringExtra(EXTRA_REMOTE_AUDIO);
                final String local = intent.getStringExtra(EXTRA_LOCAL_AUDIO);
                String outUrl = intent.getStringExtra(EXTRA_OUT_URL);
                String taskId = intent.getStringExtra(EXTRA_TASK_ID);
                AppLogger.info("CombineAudioService", "准备合并音频文件", noteId);
                if (!TextUtils.isEmpty(local)) {
                    File localFile = new File(local);
                    if (localFile.exists()) {
                        AppLogger.info("CombineAudioService", "本地文件路径为：" + local, noteId);
                        // The extension check is case-insensitive, so NAME.WAV also takes the
                        // conversion path.
                        if (localFile.getName().toLowerCase().endsWith(".wav")) {
                            // The converted copy is written next to the original under the name
                            // local + ".m4a", e.g. /x/a.wav becomes /x/a.wav.m4a, and that copy is
                            // what enters the list.
                            AppLogger.info("CombineAudioService", "检测到本地文件为wav文件，将wav转为m4a", noteId);
                            // 转为m4a对音频文件进行操作
                            if (AudioFileUtils.convertWavToM4a(local, local + ".m4a", "CombineAudioService", noteId)) {
                                // Index 0 puts the local recording ahead of the passed segments in
                                // the saved list.
                                audioPathList.add(0, local + ".m4a");
                                // 为了统一，将m4a文件添加到对应的表中
                                NoteRepository repository = new NoteRepository(this);
                                repository.saveNoteAudios(audioPathList, noteId);
                                // 直接开始合并
                                combineAudioFiles(outUrl, noteId, taskId);
                            } else {
                                // A failed conversion leaves the repository untouched and starts
                                // no merge; the request ends after this log.
                                AppLogger.error("CombineAudioService", "wav转m4a错误！", noteId);
                            }
                        } else {
                            AppLogger.info("CombineAudioService", "检测到本地文为m4a，且存在，直接开始合并", noteId);
                            // 为了统一，将m4a文件添加到对应的表中
                            audioPathList.add(0, local);
                            NoteRepository repository = new NoteRepository(this);
                            repository.saveNoteAudios(audioPathList, noteId);
                            // 直接开始合并
                            combineAudioFiles(outUrl, noteId, taskId);
                        }
                    } else {
                        AppLogger.warn("CombineAudioService", "本地文件不存在，路径为：" + local, noteId);
                        // For this case the save, prepend and merge happen in the download
                        // callback's onFinished, not in this method.
                        AppLogger.warn("CombineAudioService", "开始尝试下载文件", noteId);
                        // 尝试下载远程文件
                        downloadLocalAudio(remote, local, audioPathList, outUrl, noteId, taskId);
                    }
                } else {
                    // 认为不需要本地文件
                    // 直接开始合并
                    // 为了统一，将m4a文件添加到对应的表中
                    NoteRepository repository = new NoteRepository(this);
                    // With no local recording the intent's list is saved as given;
                    // combineAudioFiles reads it back through getNoteAudios.
                    repository.saveNoteAudios(audioPathList, noteId);
                    // 直接开始合并
                    combineAudioFiles(outUrl, noteId, taskId);
                }
            }
            // Not an else-if, but the two action strings differ, so at most one branch runs per
            // intent.
            if (ACTION_RECOMBINE_AUDIO.equals(action)) {
                // 不需要开启下载，直接合并音频
                String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                String url = intent.getStringExtra(EXTRA_OUT_URL);
                // Merges from the rows already stored; with none stored nothing is written, yet
                // combineAudioFiles still sends the success broadcast and starts the upload.
                combineAudioFiles(url, noteId, intent.getStringExtra(EXTRA_TASK_ID));
            }
        }
    }

    /**
     * 开始合并音频之前，要先下载本地音频为空的音频
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void downloadLocalAudio(final String remote, final String local,
            final ArrayList<String> audios, final String outUrl, final String noteId,
            final String taskId) {
        AppLogger.info("CombineAudioService", "开始下载文件，下载路径为：" + remote, noteId);
        // Downloads the remote file straight to the local path, so after success the file the
        // combine branch expected exists there.
        RequestParams request = new RequestParams(remote);
        request.setSaveFilePath(local);
        request.addHeader("User-Agent", "RecorderClient");
        // With auto-resume off, each attempt fetches the file from the start instead of continuing
        // a partial one.
        request.setAutoResume(false);
        x.http().get(request, new Callback.ProgressCallback() {

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(Object result) {
                // The File result is passed on, but only the flag is recorded; the later steps use
                // the local path.
                handleDownloadedFile((File) result);
            }

            public void handleDownloadedFile(File resultFile) {
                downloadDone = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 发送下载失败的广播
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CombineAudioService.this);
                // Error code 1005 marks a download failure, distinct from 1003 for merge failures;
                // the note ID tells the receiver which note failed.
                Intent intent = new Intent();
                intent.setAction(RecordBroadCastReceiver.ACTION_COMBINE_ERROR);
                intent.putExtra("errorCode", "1005");
                intent.putExtra("noteId", noteId);
                localBroadcastManager.sendBroadcast(intent);
                // Clears the editor's progress notification, since no merge follows.
                NotificationHelper.getInstance().cancelNotification(CombineAudioService.this,
                        RecorderEditorActivity.NOTIFICATION_ID);
                AppLogger.error("CombineAudioService", "下载文件错误！", noteId);
            }

            @Override
            public void onFinished() {
                // Combines only if onSuccess set downloadDone (cleared for the next download). A
                // failed download never prepends the local path or starts a merge.
                if (downloadDone) {
                    downloadDone = false;
                    AppLogger.info("CombineAudioService", "下载文件成功！", noteId);
                    // Same prepend, save and merge sequence as the branch where the local file
                    // already exists.
                    audios.add(0, local);
                    NoteRepository repository = new NoteRepository(CombineAudioService.this);
                    repository.saveNoteAudios(audios, noteId);
                    combineAudioFiles(outUrl, noteId, taskId);
                } else {
                    AppLogger.error("CombineAudioService", "下载文件失败！", noteId);
                }
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onWaiting() {

            }
        });
    }

    /**
     * Sets totalSize to the bytes of this merge's files. Files that do not exist contribute
     * nothing.
     */
    private void calculateTotalSize(List<AudioRecordItem> audios) {
        // Reset first because the field outlives a single merge; otherwise a second merge in the
        // same service instance would add to the old total.
        totalSize = 0;
        if (audios != null && audios.size() > 0) {
            for (int i = 0; i < audios.size(); i++) {
                File file = new File(audios.get(i).getFilePath());
                if (file.exists())
                    totalSize += file.length();
            }
        }
    }

    /**
     * 合并多个音频文件
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void combineAudioFiles(String outUrl, String noteId, String taskId) {
        AppLogger.info("CombineAudioService", "开始合并音频文件", noteId);
        AppLogger.info("CombineAudioService", "合并后文件为：" + outUrl, noteId);
        MediaMuxer muxer = null;
        // All inputs come from the repository rows for noteId, in the order getNoteAudios returns
        // them.
        NoteRepository repository = new NoteRepository(this);
        // Becomes true if a file's format could not be read or the muxer failed to start; it keeps
        // the input files on disk after the merge.
        boolean hasFailedFile = false;
        List<String> audioPaths = new ArrayList<>();
        try {
            // Creating the muxer opens outUrl for writing; an IOException here or from
            // setDataSource below jumps to the catch block, which releases the muxer and
            // broadcasts error 1003.
            muxer = new MediaMuxer(outUrl, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaExtractor extractor;
            // One BufferInfo serves every file, so its presentationTimeUs carries the running
            // output timestamp across file boundaries.
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // 获取本地的音频文件列表
            List<AudioRecordItem> audios = repository.getNoteAudios(noteId);
            // bFirstTrack means the output track has been added and start means the muxer has
            // started. MediaMuxer accepts tracks only before start, so the first file whose format
            // is read defines the output track and later files are written into it.
            boolean bFirstTrack = false;
            boolean start = false;
            // With no saved audios, nothing is merged and the code goes straight to releasing the
            // muxer.
            if (audios != null && audios.size() > 0) {
                // 计算总大小
                calculateTotalSize(audios);
                // Bytes of the files fully copied so far, sent as progress after each file.
                long fileSize = 0;
                for (int i = 0; i < audios.size(); i++) {
                    AudioRecordItem item = audios.get(i);
                    String filePath = item.getFilePath();
                    extractor = new MediaExtractor();
                    AppLogger.info("CombineAudioService",
                            "第" + i + "个文件合并，总共" + audios.size() + "个，当前合并路径文件为：" + filePath, noteId);
                    File file = new File(filePath);
                    if (!file.exists()) {
                        AppLogger.warn("CombineAudioService",
                                "第" + i + "个文件不存在", noteId);
                        // A missing file is released and skipped without setting hasFailedFile, so
                        // it does not stop the merged inputs from being deleted at the end.
                        extractor.release();
                        continue;
                    }
                    extractor.setDataSource(filePath);
                    int dstTrackIndex = 0;
                    try {
                        int trackCount = extractor.getTrackCount();
                        for (int j = 0; j < trackCount; j++) {
                            MediaFormat format = extractor.getTrackFormat(j);
                            String sMime = format.getString(MediaFormat.KEY_MIME);
                            // Only the first track whose MIME type starts with audio/ is selected;
                            // other tracks are ignored.
                            if (sMime.startsWith("audio/")) {
                                extractor.selectTrack(j);
                                // 只在第一个音频文件时添加音轨，只用第一条音轨
                                if (!bFirstTrack) {
                                    // Later files leave dstTrackIndex at its initial 0, so they
                                    // write to the first track added to this muxer.
                                    dstTrackIndex = muxer.addTrack(format);
                                    bFirstTrack = true;
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.error("CombineAudioService", "合并音频文件时，读取音频格式错误！", noteId);
                        AppLogger.error("CombineAudioService", e.toString(), noteId);
                        AppLogger.error("CombineAudioService", "第" + i + "个文件合并失败，总共"
                                + audios.size() + "个", noteId);
                        hasFailedFile = true;
                        extractor.release();
                        continue;
                    }
                    // The muxer starts once, after the first track is added, because start must
                    // come after addTrack and before any writeSampleData.
                    if (!start) {
                        try {
                            muxer.start();
                            start = true;
                        } catch (Exception e) {
                            // A muxer that fails to start is replaced by a fresh one on the same
                            // output path, and bFirstTrack is reset so the next readable file adds
                            // its track to it.
                            muxer.release();
                            muxer = new MediaMuxer(outUrl,
                                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                            AppLogger.error("CombineAudioService",
                                    "合并音频文件时，读取音频数据错误！", noteId);
                            AppLogger.error("CombineAudioService", e.toString(), noteId);
                            AppLogger.error("CombineAudioService",
                                    "第" + i + "个文件合并失败，总共"
                                            + audios.size() + "个", noteId);
                            hasFailedFile = true;
                            // the new muxer takes the next file's track
                            bFirstTrack = false;
                            extractor.release();
                            continue;
                        }
                    }
                    int sampleSize = 0;
                    // A 1,024,000-byte sample buffer, allocated per file; readSampleData fills it
                    // from offset 0 and returns a negative size at end of stream, which ends the
                    // loop.
                    ByteBuffer buffer = ByteBuffer.allocate(1024 * 1000);
                    int sampleIndex = 0;
                    long lastSampleTimeUS = 0;
                    while ((sampleSize
                            = extractor.readSampleData(buffer, 0)) >= 0) {
                        long presentationTimeUS = extractor.getSampleTime();
                        bufferInfo.size = sampleSize;
                        bufferInfo.offset = 0;
                        bufferInfo.flags = extractor.getSampleFlags();
                        // Adds the gap since the previous sample rather than the raw time, so the
                        // output continues from where the last file ended. Example: samples at 0,
                        // 23,220 and 46,440 µs add 0, 23,220 and 23,220. lastSampleTimeUS restarts
                        // at 0 for each file, so a file's first sample adds its own start time.
                        bufferInfo.presentationTimeUs += (presentationTimeUS - lastSampleTimeUS);
                        muxer.writeSampleData(dstTrackIndex, buffer, bufferInfo);
                        extractor.advance();
                        // Every 1,024 samples after the first, reports sampleIndex × 1,024 as a
                        // byte estimate for the current file; at sample 2,048 it sends 2,097,152.
                        if (sampleIndex % 1024 == 0 && sampleIndex > 0) {
                            sendProgress(sampleIndex * 1024, noteId);
                        }
                        sampleIndex++;
                        lastSampleTimeUS = presentationTimeUS;
                    }
                    extractor.release();
                    // Marks this row as merged with status 1 right after its samples are written.
                    repository.updateNoteAudioStatus(item.getId(), 1);
                    audioPaths.add(item.getFilePath());
                    // After each file, the exact running byte count replaces the estimate; files
                    // of 300,000 and 500,000 bytes with totalSize 800,000 report 37% and then
                    // 100%, which sendProgress caps at 99.
                    fileSize = fileSize + file.length();
                    sendProgress(fileSize, noteId);
                    AppLogger.info("CombineAudioService", "第" + i + "个文件合并成功，总共"
                            + audios.size() + "个", noteId);
                }
            }

            // 合并完成 (a muxer that never started has nothing to stop)
            if (start) muxer.stop();
            // Release runs whether or not the muxer was started.
            muxer.release();
            LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            // The success broadcast carries the output path and is sent even when some inputs were
            // skipped or failed.
            intent.setAction(RecordBroadCastReceiver.ACTION_COMBINE_SUCCESS);
            intent.putExtra("audioPath", outUrl);
            intent.putExtra("noteId", noteId);
            bManager.sendBroadcast(intent);
            // 合并完成删除临时音频文件
            if (!hasFailedFile) AudioFileUtils.deleteFiles(audioPaths);
            // 清空音频表
            repository.deleteNoteAudios(noteId);
            // 清空任务信息
            repository.deleteAudioTasks(noteId);
            // 更改笔记状态
            repository.setNoteStatus(noteId, 4);
            // 开启上传服务
            UploadService.startUpload(this, noteId, outUrl, taskId);
            AppLogger.info("CombineAudioService", "合并音频结束！", noteId);
            NotificationHelper.getInstance().cancelNotification(CombineAudioService.this,
                    RecorderEditorActivity.NOTIFICATION_ID);
        } catch (IOException e) {
            e.printStackTrace();
            // The null check covers a throw from the first MediaMuxer constructor. The audio rows
            // are not deleted on this path, so they remain for a later recombine request.
            if (muxer != null) muxer.release();
            // 发送合并失败的广播
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CombineAudioService.this);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_COMBINE_ERROR);
            intent.putExtra("errorCode", "1003");
            intent.putExtra("noteId", noteId);
            localBroadcastManager.sendBroadcast(intent);
            NotificationHelper.getInstance().cancelNotification(CombineAudioService.this,
                    RecorderEditorActivity.NOTIFICATION_ID);
            AppLogger.error("CombineAudioService", "合并音频错误！", noteId);
            AppLogger.error("CombineAudioService", e.toString(), noteId);
        } finally {
            // The finally block cancels the notification on every exit, including exceptions other
            // than IOException.
            NotificationHelper.getInstance().cancelNotification(CombineAudioService.this,
                    RecorderEditorActivity.NOTIFICATION_ID);
        }
    }

    private void sendProgress(long progress, String noteId) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction(RecordBroadCastReceiver.ACTION_COMBINE_PROGRESS);
        // Converts a byte count to a percentage of totalSize; 1,048,576 of 2,000,000 bytes gives
        // 52. Values of 100 or more become 99, so progress never reads complete; completion comes
        // from the success broadcast.
        int percent = (int) (progress * 100 / totalSize);
        if (percent >= 100) {
            percent = 99;
        }
        intent.putExtra("percent", percent);
        intent.putExtra("noteId", noteId);
        localBroadcastManager.sendBroadcast(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.combiner != null) {
            this.combiner.stop();
            this.combiner = null;
        }
    }
}
