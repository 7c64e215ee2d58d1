/*
 * Merges a note's audio segments into one MPEG-4 file on the IntentService worker thread.
 * startCombine packs segment paths, the local and remote recording, the output path and ids into
 * an intent. onHandleIntent puts the local recording in front of the segments, first converting a
 * WAV to M4A or downloading a missing file, and saves the list through NoteRepository.
 * combineAudio reads that list back and copies each file's first audio track into a single muxer
 * track. It then clears the note's audio rows, records an upload task for the output and sends a
 * local broadcast; failures broadcast ACTION_ERROR with an error code and cancel the recording
 * notification.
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
import com.selnevio.core.xutils.x;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.common.log.AppLogger;
import com.selnevio.core.xutils.http.RequestParams;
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class CombineDrawNoteAudioService extends IntentService {
    /**
     * onHandleIntent ignores any intent whose action differs from this string.
     */
    private static final String actionCombine = "com.selnevio.recordereditor.service.combine.drawnote.audio";

    /**
     * Extra keys written by startCombine and read back by onHandleIntent, so both sides must use
     * these same constants.
     */
    private static final String extraOutUrl = "com.selnevio.recordereditor.service.extra.out.url";
    private static final String extraNoteId = "com.selnevio.recordereditor.service.extra.note_id";
    private static final String extraLocalAudio = "com.selnevio.recordereditor.service.extra.local.audio";
    private static final String extraRemoteAudio = "com.selnevio.recordereditor.service.extra.remote.audio";
    private static final String extraAudioPath = "com.selnevio.recordereditor.service.extra.audio_path";
    private static final String extraTaskId = "com.selnevio.recordereditor.service.extra.task_id";

    /**
     * Running sum of the byte lengths of the note's existing audio files, added to by
     * computeTotalSize.
     */
    private long totalFileSize = 0; //整个录音文件的大小
    /**
     * Set by the download success callback and read and cleared in onFinished, which decides
     * whether the merge goes ahead.
     */
    private boolean downloadSucceeded;
    private AudioMuxer audioTaskHandle;

    /**
     * The filePath list holds the extra segments; onHandleIntent inserts the local recording at
     * index 0 ahead of them before anything is saved.
     */
    public static void startCombine(Context context, ArrayList<String> filePath, String remoteUrl, String localPath, String outPath, String noteId, String taskId) {
        Intent intent = new Intent(context, CombineDrawNoteAudioService.class);
        intent.setAction(actionCombine);
        intent.putStringArrayListExtra(extraAudioPath, filePath);
        intent.putExtra(extraRemoteAudio, remoteUrl);
        intent.putExtra(extraLocalAudio, localPath);
        intent.putExtra(extraOutUrl, outPath);
        intent.putExtra(extraNoteId, noteId);
        intent.putExtra(extraTaskId, taskId);
        context.startService(intent);
    }

    /**
     * The name given to IntentService labels its worker thread.
     */
    public CombineDrawNoteAudioService() {
        super("CombineDrawNoteAudioService");
    }

    /**
     * There are three branches: no local path merges the given list as is, an existing local file
     * is prepended (after WAV conversion if needed), and a missing local file is first downloaded
     * from the remote URL.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (actionCombine.equals(action)) {
                ArrayList<String> audioPaths = intent.getStringArrayListExtra(extraAudioPath);
                final String noteId = intent.getStringExtra(extraNoteId);
                String remoteRecordAudio = intent.getStringExtra(extraRemoteAudio);
                String localRecordAudio = intent.getStringExtra(extraLocalAudio);
                final String outPath = intent.getStringExtra(extraOutUrl);
                final String taskId = intent.getStringExtra(extraTaskId);
                AppLogger.info("CombineAudioService", "准备合并音频文件", noteId);
                if (!TextUtils.isEmpty(localRecordAudio)) {
                    File localFile = new File(localRecordAudio);
                    if (localFile.exists()) {
                        AppLogger.info("CombineAudioService", "本地文件路径为：" + localRecordAudio, noteId);
                        // The extension test is case-insensitive, so "rec.WAV" also takes the
                        // conversion branch.
                        if (localFile.getName().toLowerCase().endsWith(".wav")) {
                            AppLogger.info("CombineAudioService", "检测到本地文件为wav文件，将wav转为m4a", noteId);
                            // The converted copy sits beside the source with ".m4a" appended, e.g.
                            // "/a/rec.wav" becomes "/a/rec.wav.m4a". If conversion fails, nothing
                            // is saved, combined or broadcast.
                            if (AudioFileUtils.convertWavToM4a(localRecordAudio, localRecordAudio + ".m4a", "CombineAudioService", noteId)) {
                                audioPaths.add(0, localRecordAudio + ".m4a");
                                NoteRepository repository = new NoteRepository(this);
                                repository.saveNoteAudios(audioPaths, noteId);
                                combineAudio(outPath, noteId, taskId);
                            } else {
                                AppLogger.error("CombineAudioService", "wav转m4a错误！", noteId);
                            }
                        } else {
                            AppLogger.info("CombineAudioService", "检测到本地文为m4a，且存在，直接开始合并", noteId);
                            audioPaths.add(0, localRecordAudio);
                            NoteRepository repository = new NoteRepository(this);
                            repository.saveNoteAudios(audioPaths, noteId);
                            combineAudio(outPath, noteId, taskId);
                        }
                    } else {
                        AppLogger.warn("CombineAudioService", "本地文件不存在，路径为：" + localRecordAudio, noteId);
                        AppLogger.warn("CombineAudioService", "开始尝试下载文件", noteId);
                        // The download is saved straight to the missing local path, and the merge
                        // continues in the request callbacks rather than here.
                        downloadAndCombine(remoteRecordAudio, localRecordAudio, audioPaths, outPath, noteId, taskId);
                    }
                } else {
                    NoteRepository repository = new NoteRepository(this);
                    repository.saveNoteAudios(audioPaths, noteId);
                    combineAudio(outPath, noteId, taskId);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void downloadAndCombine(final String remoteUrl, final String localPath, final ArrayList<String> audioPaths, final String outPath, final String noteId, final String taskId) {
        AppLogger.info("CombineAudioService", "开始下载文件，下载路径为：" + remoteUrl, noteId);
        // The file is saved to localPath, the same path that onFinished later prepends to the
        // segment list. Auto-resume is off.
        RequestParams httpRequest = new RequestParams(remoteUrl);
        httpRequest.setSaveFilePath(localPath);
        httpRequest.addHeader("User-Agent", "ElnoRenStudy");
        httpRequest.setAutoResume(false);
        x.http().get(httpRequest, new Callback.ProgressCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to File, which the save-path request hands back.
                handleDownloadedFile((File) result);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            // Only a flag is set here. The merge itself runs in onFinished() once the request finishes.
            public void handleDownloadedFile(File resultFile) {
                downloadSucceeded = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error code 1005 marks a failed download. downloadSucceeded stays false, so
                // onFinished does not merge.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CombineDrawNoteAudioService.this);
                Intent intent = new Intent();
                intent.setAction(RecordBroadCastReceiver.ACTION_ERROR);
                intent.putExtra("errorCode", "1005");//下载录音文件失败
                intent.putExtra("noteId", noteId);
                localBroadcastManager.sendBroadcast(intent);
                NotificationHelper.getInstance().cancelNotification(CombineDrawNoteAudioService.this, RecorderEditorActivity.NOTIFICATION_ID);
                AppLogger.error("CombineAudioService", "下载文件错误！", noteId);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Merging only continues if the result callback set downloadSucceeded (cleared for
                // the next download). Otherwise nothing is combined and no finish broadcast is sent.
                if (downloadSucceeded) {
                    downloadSucceeded = false;
                    AppLogger.info("CombineAudioService", "下载文件成功！", noteId);
                    audioPaths.add(0, localPath);
                    NoteRepository repository = new NoteRepository(CombineDrawNoteAudioService.this);
                    repository.saveNoteAudios(audioPaths, noteId);
                    combineAudio(outPath, noteId, taskId);
                } else {
                    AppLogger.error("CombineAudioService", "下载文件失败！", noteId);
                }
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }
        });

    }

    /**
     * Files that no longer exist add nothing. A null or empty list leaves the total unchanged.
     */
    private void computeTotalSize(List<AudioRecordItem> audioFiles) {
        if (audioFiles != null && audioFiles.size() > 0) {
            for (int i = 0; i < audioFiles.size(); i++) {
                AudioRecordItem item = audioFiles.get(i);
                File audioFile = new File(item.getFilePath());
                if (audioFile.exists()) {
                    totalFileSize += audioFile.length();
                }
            }
        }
    }

    /**
     * The list of files is read from the repository, not from the intent, so the merge uses
     * whatever onHandleIntent or onFinished just saved under noteId.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void combineAudio(String outPath, String noteId, String taskId) {
        AppLogger.info("CombineAudioService", "开始合并音频文件", noteId);
        AppLogger.info("CombineAudioService", "合并后文件为：" + outPath, noteId);
        NoteRepository repository = new NoteRepository(this);
        MediaExtractor extractor;
        try {
            boolean combineSuccess = true;
            // The output file at outPath is an MPEG-4 container holding a single audio track.
            MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int audioTrackIndex = 0;
            boolean isAddAudioTrack = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            List<AudioRecordItem> audioFiles = repository.getNoteAudios(noteId);
            List<String> waitDeleteList = new ArrayList<>();
            boolean isStarted = false;
            // With no saved audio rows, combineSuccess becomes false, yet the cleanup and finished
            // broadcast below still run.
            if (audioFiles != null && audioFiles.size() > 0) {
                computeTotalSize(audioFiles);
                for (int i = 0; i < audioFiles.size(); i++) {
                    AudioRecordItem item = audioFiles.get(i);
                    String filePath = item.getFilePath();
                    extractor = new MediaExtractor();
                    AppLogger.info("CombineAudioService", "第" + i + "个文件合并，总共" + audioFiles.size() + "个，当前合并路径文件为：" + filePath, noteId);
                    File audioFile = new File(filePath);
                    // A missing segment is skipped without clearing combineSuccess. It is neither
                    // marked nor queued for deletion.
                    if (!audioFile.exists()) {
                        AppLogger.warn("CombineAudioService", "第" + i + "个文件不存在", noteId);
                        extractor.release();
                        continue;
                    }
                    extractor.setDataSource(filePath);
                    try {
                        int trackCount = extractor.getTrackCount();
                        // Only the first track whose MIME type starts with "audio/" is selected.
                        // Only the first merged file's format creates the muxer track, and later
                        // files are written into that same track index.
                        for (int j = 0; j < trackCount; j++) {
                            MediaFormat format = extractor.getTrackFormat(j);
                            String mimeType = format.getString(MediaFormat.KEY_MIME);
                            if (mimeType.startsWith("audio/")) {
                                extractor.selectTrack(j);
                                if (!isAddAudioTrack) {
                                    audioTrackIndex = muxer.addTrack(format);
                                    isAddAudioTrack = true;
                                }
                                // only the first audio track of a file is merged
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // A file whose tracks can't be read is skipped and clears combineSuccess,
                        // so no source file gets deleted at the end.
                        AppLogger.error("CombineAudioService", "合并音频文件时，读取音频格式错误！", noteId);
                        AppLogger.error("CombineAudioService", e.toString(), noteId);
                        AppLogger.error("CombineAudioService", "第" + i +"个文件合并失败，总共" + audioFiles.size() + "个", noteId);
                        combineSuccess = false;
                        extractor.release();
                        continue;
                    }
                    // The muxer is started only once, after the first track has been added,
                    // because tracks must be added before start.
                    if (!isStarted) {
                        try {
                            muxer.start();
                            isStarted = true;
                        } catch (Exception e) {
                            // A failed start replaces the muxer with a new one on the same
                            // outPath. With isAddAudioTrack reset, the next readable file adds its
                            // track to the new muxer.
                            muxer.release();
                            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                            AppLogger.error("CombineAudioService", "合并音频文件时，读取音频数据错误！", noteId);
                            AppLogger.error("CombineAudioService", e.toString(), noteId);
                            AppLogger.error("CombineAudioService", "第" + i +"个文件合并失败，总共" + audioFiles.size() + "个", noteId);
                            combineSuccess = false;
                            // the new muxer takes the next file's track
                            isAddAudioTrack = false;
                            extractor.release();
                            continue;
                        }
                    }
                    // Each sample is read whole into this 1024000-byte buffer, which is allocated
                    // anew for each file.
                    ByteBuffer buffer = ByteBuffer.allocate(1024000);
                    long timeOffset = 0;
                    // The loop ends when readSampleData returns a negative size, which also
                    // becomes info.size for that last call.
                    while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {  //读取每一帧，直到readSampleData返回负值
                        long sampleTime = extractor.getSampleTime();
                        info.offset = 0;
                        info.flags = extractor.getSampleFlags();
                        // The shared info carries presentationTimeUs across files while timeOffset
                        // restarts at 0 per file, so each sample advances the running time by the
                        // gap from the previous sample. For samples at 0, 23000 and 46000 the
                        // steps are 0, 23000 and 23000.
                        info.presentationTimeUs += (sampleTime - timeOffset);
                        muxer.writeSampleData(audioTrackIndex, buffer, info);
                        extractor.advance();
                        timeOffset = sampleTime;
                    }
                    extractor.release();
                    // Status 1 is written only after all samples of this file were copied, and the
                    // path is then queued for deletion.
                    repository.updateNoteAudioStatus(item.getId(), 1);
                    waitDeleteList.add(item.getFilePath());
                    AppLogger.info("CombineAudioService", "第" + i + "个文件合并成功，总共" + audioFiles.size() + "个", noteId);
                }
            } else {
                combineSuccess = false;
            }

            // a muxer that never started has nothing to stop
            if (isStarted) muxer.stop();
            muxer.release();

            // Source files are deleted only if no file failed and the list was not empty.
            // Otherwise they stay on disk.
            if (combineSuccess) {
                AudioFileUtils.deleteFiles(waitDeleteList);
            }

            //删除数据库中数据
            repository.deleteNoteAudios(noteId);
            repository.deleteAudioTasks(noteId);
            // The merged file becomes the file of the upload task that taskId names.
            repository.addUploadTask(noteId, taskId, outPath, true, false, 0);
            AppLogger.info("CombineAudioService", "合并音频结束！", noteId);
            // The finished broadcast is sent whether or not combineSuccess is true. Listeners get
            // noteId and taskId.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_COMBINE_FINISHED);
            intent.putExtra("noteId", noteId);
            intent.putExtra("taskId", taskId);
            localBroadcastManager.sendBroadcast(intent);
            AppLogger.error("CombineAudioService", "下载文件错误！", noteId);
        } catch (IOException e) {
            e.printStackTrace();

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_ERROR);
            intent.putExtra("errorCode", "1003");//合并音频失败
            intent.putExtra("noteId", noteId);
            localBroadcastManager.sendBroadcast(intent);
            NotificationHelper.getInstance().cancelNotification(CombineDrawNoteAudioService.this, RecorderEditorActivity.NOTIFICATION_ID);
            AppLogger.error("CombineAudioService", "合并音频错误！", noteId);
            AppLogger.error("CombineAudioService", e.toString(), noteId);
        } finally {
            // The notification is cancelled on every exit from the merge, including after success.
            NotificationHelper.getInstance().cancelNotification(CombineDrawNoteAudioService.this, RecorderEditorActivity.NOTIFICATION_ID);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the held audio task and drops the reference, so nothing is stopped twice.
        if (audioTaskHandle != null) {
            audioTaskHandle.stop();
            audioTaskHandle = null;
        }
    }
}
