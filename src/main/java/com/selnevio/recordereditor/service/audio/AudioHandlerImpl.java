/*
 * Records a note's audio as a series of segment files. start() requests audio focus, registers a
 * new segment and its task row, and runs an AudioRecordTask whose callbacks move the status, run a
 * 100 ms timer, and pass PCM buffers through a bounded queue to a writer thread. The volatile
 * status field is shared by those callbacks, the timer thread, the writer loop and the public
 * methods; when a segment finishes, it decides whether all segment paths go to
 * EncodeIntentService, are deleted, or are left for a later resume. loadNote rebuilds the segment
 * list and total duration from stored tasks, and mergeRecordings ends the session by encoding,
 * uploading or syncing, then stops the muxer, notifications and timer.
 */
package com.selnevio.recordereditor.service.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selnevio.common.AppPaths;
import com.selnevio.audio.AudioMuxer;
import com.selnevio.audio.AudioRecordTask;
import com.selnevio.listener.RecordListener;
import com.selnevio.audio.RecordSession;
import com.selnevio.audio.RecordSession.RecordCallback;
import com.selnevio.core.xutils.common.log.AppLogger;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.NotificationReceiver;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.service.EncodeIntentService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.RecorderService.Status;
import com.selnevio.recordereditor.service.UploadService;
import com.selnevio.utils.NotificationHelper;
import com.selnevio.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AudioHandlerImpl implements AudioHandler {
    protected static final int MSG_TICK = 1000;
    protected RecordListener progressListener;
    protected String noteId;
    protected String localPath;
    protected String serverUrl;
    protected long duration;
    protected Timer timer;
    protected TimerTask timerTask;
    protected Handler timeHandler;
    /**
     * Read and written from the recorder callbacks, the timer thread, the PCM writer thread and
     * the public methods, so it is volatile; the constructor moves it to STATUS_PREPARE.
     */
    protected volatile RecorderService.Status status = RecorderService.Status.STATUS_NO_READY;
    protected RecorderService service;
    protected NoteRepository taskStore;
    protected String segmentName;
    protected String baseName;
    protected String baseFilePath;
    protected String basePcmPath;
    protected AudioMuxer muxer;

    /**
     * Each queue holds at most 20 buffers; enqueuePcm blocks the producer while 20 are waiting to
     * be written.
     */
    protected ArrayBlockingQueue<byte[]> pcmQueue, continuePcmQueue;
    protected Thread recordingThread;
    protected ExecutorService executor;
    protected AudioManager audioManager;
    protected AudioFocusListener focusListener;

    /**
     * One .m4a path per segment of the current note, both stored ones from loadNote and new ones
     * from createSegment; this whole list is what encodeSegments hands to the encoder and
     * deleteSegments removes.
     */
    protected List<String> segmentPaths = new ArrayList<>();

    /**
     * Count of durations expected versus already added while loadNote runs; once loadedSegments
     * reaches totalSegments, the listener gets onException(true).
     */
    protected int totalSegments = 0;
    protected int loadedSegments = 0;
    protected boolean hasLocalSegments = false;
    /**
     * Consecutive null buffers from the recorder, reset by any real buffer and checked on every
     * timer tick.
     */
    protected int silentReads = 0;
    /**
     * True from a segment's onReady until its onFinished, so mergeRecordings does not encode while
     * a segment is still being muxed.
     */
    protected boolean merging = false;
    public AudioHandlerImpl(RecorderService service) {
        this.service = service;
        taskStore = new NoteRepository(this.service);
        pcmQueue = new ArrayBlockingQueue<>(20);
        continuePcmQueue = new ArrayBlockingQueue<>(20);
        executor = Executors.newCachedThreadPool();
        audioManager = (AudioManager) service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
        status = RecorderService.Status.STATUS_PREPARE;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void start() {
        // Repeated calls while recording are ignored; from any other status, including PAUSE, a
        // fresh segment is started rather than reopening the previous one.
        if (status!=Status.STATUS_START){
            // Focus is requested on a pool thread, so recording setup below does not wait for the
            // result.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    requestFocus();
                }
            });

            createSegment();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(service);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_RECORD_START);
            localBroadcastManager.sendBroadcast(intent);
        }
    }
    private void requestFocus(){
        // A denied request is only logged; recording continues without focus and without
        // focus-loss pauses.
        int result=audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        if (result!=AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            Log.e("AudioHandlerImpl","requestAudioFocus failed.");
        }
    }
    @Override
    public void stop() {
        // On Android O and later the service leaves the foreground first, passing false so the
        // notification is not dropped by that call but by the cancel that follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.stopForeground(false);
            NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.NOTIFICATION_ID);
        } else {
            NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.NOTIFICATION_ID);
        }
        cancelTimer();
        if (muxer!=null) {
            muxer.stop();
            muxer = null;
        }
        // The status is left as it is here; callers set it separately.
        if (null!=audioManager)
            audioManager.abandonAudioFocus(focusListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void createSegment() {
        // The name joins the note id, the current segment count (0 for the first), a timestamp and
        // a random fraction, so repeated starts within the same minute still get distinct files.
        segmentName = noteId+"_"+segmentPaths.size() + new SimpleDateFormat("yyyyMMddhhmm").format(new Date()) + Math.random() * 100000;
        baseName = noteId;
        baseFilePath = AppPaths.getFilePath(baseName, ".m4a");
        basePcmPath = AppPaths.getPcmPath(baseName);
        // The path is recorded before the muxer exists, so deleteSegments and encodeSegments
        // include this segment even if recording fails.
        segmentPaths.add(AppPaths.getFilePath(segmentName, ".m4a"));
        final String taskId = "task_" + UUID.randomUUID().toString().replaceAll("-", "");
        // A task row is stored per segment with its .m4a and PCM paths; onFinished marks it
        // finished, and loadNote later reads these rows back.
        taskStore.addAudioTask(noteId, taskId,
                AppPaths.getFilePath(segmentName, ".m4a"),
                AppPaths.getPcmPath(segmentName));
        // If the muxer cannot be created or prepared, the error is only logged; the segment path
        // and task row added above stay in place and the status does not change.
        try {
            muxer = new AudioMuxer(segmentName, ".m4a");
            new AudioRecordTask(muxer, new RecordCallback() {
                @Override
                public void onReady(RecordSession session) {
                    // READY is an intermediate state: ticks do not count time until onStart sets
                    // START.
                    status = Status.STATUS_READY;
                    muxer.start();
                    startTiming();
                    // Marks a segment as in progress for mergeRecordings; cleared again in
                    // onFinished.
                    merging = true;
                }

                @Override
                public void onFinished(RecordSession session) {
                    AppLogger.info("AudioHandlerImpl","当前的录音结束",noteId);
                    cancelTimer();
                    merging=false;
                    taskStore.markAudioTaskFinished(noteId, taskId);
                    // The segment's raw PCM copy is removed once the task is finished; only the
                    // .m4a is kept.
                    File segmentPcmFile=new File(AppPaths.getPcmPath(segmentName));
                    if (segmentPcmFile.exists())segmentPcmFile.delete();
                    // The status at the moment the segment ends picks the follow-up: STOP encodes
                    // all segments, CANCEL deletes files and stored tasks, PAUSE calls the
                    // subclass hook, and any other status does nothing beyond the cleanup around
                    // it.
                    if (status==Status.STATUS_STOP) {
                        AppLogger.info("AudioHandlerImpl","当前的录音状态为stop",noteId);
                        encodeSegments();
                    }
                    else if (status==Status.STATUS_CANCEL) {
                        AppLogger.info("AudioHandlerImpl","当前的录音状态为cancel",noteId);
                        deleteSegments();
                        taskStore.deleteAudioTasks(noteId);
                    }else if (status==Status.STATUS_PAUSE) {
                        AppLogger.info("AudioHandlerImpl","当前的录音状态为pause",noteId);
                        onRecordingPaused();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        service.stopForeground(false);
                        NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.NOTIFICATION_ID);
                    } else {
                        NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.NOTIFICATION_ID);
                    }
                }

                @Override
                public void onStart() {
                    // The writer is started only after the status is START, because writePcm's
                    // loop exits as soon as the status differs and the queue is empty.
                    status = Status.STATUS_START;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            writePcm();
                        }
                    });
                }

                @Override
                public void onData(ByteBuffer buffer) {
                    if(buffer != null){
                        silentReads = 0;
                        // Copies only the bytes between position and limit; for example a buffer
                        // with position 0 and limit 2048 yields a 2048-byte array.
                        byte[] datas = new byte[buffer.limit() - buffer.position()];
                        buffer.get(datas);
                        enqueuePcm(datas);
                    }else{
                        // A null buffer counts as an empty read; TimeUpdateHandler pauses once
                        // more than 1000 of them arrive in a row.
                        silentReads++;
                    }
                }

                @Override
                public void onError(String message) {
                    //录音初始化失败，普通的状态设置成暂停，未开始获取
                    // This thread has no looper, so the toast and the pause run on the main one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(service,service.getString(R.string.check_recording_permission),Toast.LENGTH_SHORT).show();
                            pause();
                        }
                    });
                }
            });
            muxer.prepare();
        } catch (IOException e) {
            AppLogger.error("AudioHandlerImpl","initMuxer error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
        }
    }

    /**
     * Runs on an executor thread for one segment and truncates any old PCM file with the same
     * name. If the file cannot be opened, the queue is still drained and the data dropped, so the
     * recorder is not blocked on a full queue.
     */
    private void writePcm() {
        FileOutputStream os = null;
        try {
            File file = new File(AppPaths.getPcmPath(segmentName));
            if (file.exists()) file.delete();
            os = new FileOutputStream(file);
        } catch (IllegalStateException e) {
            Log.e("AudioRecorder", e.getMessage());
            AppLogger.error("AudioHandlerImpl","writeDatasToPcm error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
            // A state error while opening is rethrown on the pool thread, which ends the writer
            // before the loop starts.
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            Log.e("AudioRecorder", e.getMessage());
            AppLogger.error("AudioHandlerImpl","writeDatasToPcm error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
        }
        byte[] datas = null;
        // takePcm waits up to 100 ms and returns null when the queue stays empty, so the loop re-checks
        // status on every pass. Buffers queued before a status change are still written.
        while (status == RecorderService.Status.STATUS_START || !pcmQueue.isEmpty()) {
            datas = takePcm();
            if (datas == null) continue;
            if (os != null) {
                try {
                    os.write(datas);
                } catch (IOException e) {
                    Log.e("AudioRecorder", e.getMessage());
                    AppLogger.error("AudioHandlerImpl","writeDatasToPcm error",noteId);
                    AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
                }
            }
        }
        // Closed only after the loop, so every buffer queued before the status left START is in
        // the file.
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                Log.e("AudioRecorder", e.getMessage());
                AppLogger.error("AudioHandlerImpl","writeDatasToPcm error",noteId);
                AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
            }
        }
    }

    private void writeContinuePcm() {
        FileOutputStream os = null;
        try {
            File file = new File(AppPaths.getPcmPath(baseName));
            os = new FileOutputStream(file,true);
        } catch (IllegalStateException e) {
            Log.e("AudioRecorder", e.getMessage());
            AppLogger.error("AudioHandlerImpl","writeDatasContinueToPcm error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            Log.e("AudioRecorder", e.getMessage());
            AppLogger.error("AudioHandlerImpl","writeDatasContinueToPcm error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
        }
        byte[] datas = null;
        while (status == RecorderService.Status.STATUS_START || !continuePcmQueue.isEmpty()) {
            datas = takeContinuePcm();
            if (datas == null) continue;
            if (os != null) {
                try {
                    os.write(datas);
                } catch (IOException e) {
                    Log.e("AudioRecorder", e.getMessage());
                    AppLogger.error("AudioHandlerImpl","writeDatasContinueToPcm error",noteId);
                    AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
                }
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                Log.e("AudioRecorder", e.getMessage());
                AppLogger.error("AudioHandlerImpl","writeDatasContinueToPcm error",noteId);
                AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
            }
        }
    }

    private void enqueuePcm(byte[] data) {
        try {
            pcmQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppLogger.error("AudioHandlerImpl","putPcmData error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
        }
    }

    private void enqueueContinuePcm(byte[] data) {
        try {
            continuePcmQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppLogger.error("AudioHandlerImpl","putContinuePCMData error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
        }
    }

    /**
     * Returns null both after 100 ms without data and after an interrupt, so callers treat both as
     * "nothing yet".
     */
    private byte[] takePcm() {
        try {
            return pcmQueue.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppLogger.error("AudioHandlerImpl","getPcmData error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
            return null;
        }
    }

    private byte[] takeContinuePcm() {
        try {
            return continuePcmQueue.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppLogger.error("AudioHandlerImpl","getPCMContinueData error",noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
            return null;
        }
    }

    /**
     * Resets the segment list, then rebuilds it from stored tasks. With no stored tasks it returns
     * at once, leaving duration at textDuration and the segment counters from any earlier call.
     */
    @Override
    public void loadNote(String noteId, String localPath, String remotePath, long textDuration, boolean isContinue) {
        this.duration = textDuration;
        this.localPath = localPath;
        this.serverUrl = remotePath;
        this.noteId = noteId;
        segmentPaths.clear();
        List<AudioTask> audioTasks = taskStore.getAudioTasks(noteId);
        if (audioTasks != null && audioTasks.size() > 0) {
            totalSegments = audioTasks.size();
            loadedSegments = 0;
        } else {
            return;
        }
        // When continuing with an existing local file, that file counts as one more expected
        // duration and the total restarts at 0, so the file's length replaces textDuration. For
        // example 2 stored tasks plus a local file give totalSegments 3.
        if (isContinue) {
            if (!TextUtils.isEmpty(localPath)) {
                totalSegments += 1;
                duration = 0;
                loadDuration(localPath);
            } else {
                duration = textDuration;
            }
        }
        // Each stored task adds its .m4a path in stored order. Status 1 tasks have their length
        // read from the encoded file asynchronously; others are counted at once and sized from
        // their PCM file.
        for (AudioTask segment : audioTasks) {
            hasLocalSegments = true;
            segmentPaths.add(segment.getLocalFilePath());
            if (segment.getStatu() == 1) {
                loadDuration(segment.getLocalFilePath());
            } else {
                loadedSegments += 1;
                if (!TextUtils.isEmpty(segment.getLocalPcmFilePath())) {
                    File pcmFile = new File(segment.getLocalPcmFilePath());
                    if (pcmFile.exists()) {
                        // Integer division runs before the multiply, so the file length is cut to
                        // whole steps of 88200 bytes: 176400 bytes give 2 × 1000 = 2000 ms, and
                        // 132300 bytes give 1000 ms.
                        duration += pcmFile.length() / 88200L * 1000L;
                        if (progressListener != null) {
                            hasLocalSegments = false;
                            String total = TimeUtils.formatDuration(duration);
                            progressListener.onProgress(duration,total);
                            // Reports completion when this synchronous count reaches the total;
                            // with pending asynchronous loads, the last onPrepared callback
                            // reports it instead.
                            if (loadedSegments >= totalSegments) {
                                progressListener.onException(true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getNoteId() {
        return noteId;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public RecordListener getProgressListener() {
        return progressListener;
    }

    @Override
    public void setProgressListener(RecordListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Sets the note status to 0, hands every segment path together with the local and remote paths
     * to EncodeIntentService, then marks the session stopped and stops the service.
     */
    protected void encodeSegments() {
        AppLogger.info("AudioHandlerImpl","handleAudioFile starting",noteId);
        taskStore.setNoteStatus(noteId, 0);
        EncodeIntentService.startEncode(service, noteId, localPath, serverUrl, segmentPaths);
        status = Status.STATUS_STOP;
        service.stopSelf();
    }

    /**
     * Any running timer is cancelled first, so only one timer ticks per segment. Ticks start after
     * 100 ms and repeat every 100 ms.
     */
    private void startTiming() {
        cancelTimer();
        initTimerTask();
        timer.schedule(timerTask, 100, 100);
    }

    private void initTimerTask() {
        // The handler is created with the looper of the thread that calls startTiming, and tick
        // messages are delivered there.
        timeHandler = new TimeUpdateHandler(service);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. Time advances in fixed 100 ms steps only while the
                // status is START, so paused or ready time is not counted; ten ticks add 1000 ms.
                if (status == Status.STATUS_START) {
                    duration += 100;
                    Message msg = new Message();
                    msg.what = MSG_TICK;
                    msg.obj = duration;
                    timeHandler.sendMessage(msg);

                }
            }
        };
        timer = new Timer();
    }

    @Override
    public void cancel() {
        // Stops the muxer and sets CANCEL; the segment's onFinished branches on this status and,
        // on CANCEL, deletes all segment files and the note's stored tasks.
        if (muxer!=null) {
            muxer.stop();
            muxer = null;
        }
        // Both the running-time notification and the record notification are removed.
        NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.NOTIFICATION_ID);
        NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID);
        status = Status.STATUS_CANCEL;
    }

    @Override
    public void pause() {
        // A second pause is ignored.
        if (status != RecorderService.Status.STATUS_PAUSE) {
            // The status becomes PAUSE only when a muxer exists; without one, the broadcast and
            // the pause notification are still sent but the status is unchanged.
            if (muxer != null) {
                muxer.stop();
                status = RecorderService.Status.STATUS_PAUSE;
            }
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(service);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_RECORD_PAUSE);
            localBroadcastManager.sendBroadcast(intent);
            showNotification(service.getString(R.string.recorder_pause_already));
        }
    }

    /** Posts the recording notification; tapping it reopens the editor on the note (NotificationReceiver). */
    private void showNotification(String description) {
        // The note id is put in the intent so the receiver knows which note to reopen;
        // FLAG_UPDATE_CURRENT reuses one PendingIntent per notification id and updates its extras.
        Intent buttonIntent = new Intent(service, NotificationReceiver.class);
        buttonIntent.putExtra("noteId", noteId);
        buttonIntent.setAction(NotificationReceiver.ACTION_IS_RECORDING);
        NotificationHelper.getInstance().showRecordingNotification(service, service.getString(R.string.meeting_recording_in),
                description, RecorderEditorActivity.NOTIFICATION_ID, true, Notification.FLAG_ONGOING_EVENT,
                PendingIntent.getBroadcast(service, RecorderEditorActivity.NOTIFICATION_ID, buttonIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Called from onFinished when a segment ends in PAUSE; empty here so subclasses can react.
     */
    protected void onRecordingPaused() {
    }

    /**
     * Removes every .m4a in segmentPaths, but only the PCM file of the latest segment.
     */
    private void deleteSegments() {
        for (String path : segmentPaths) {
            File segmentFile = new File(path);
            if (segmentFile.exists()) segmentFile.delete();
        }
        File file = new File(AppPaths.getPcmPath(segmentName));
        if (file.exists()) file.delete();
    }

    @Override
    public void setStatus(RecorderService.Status status) {
        this.status = status;
    }

    @Override
    public RecorderService.Status getStatus() {
        return status;
    }

    class TimeUpdateHandler extends Handler {

        /**
         * A weak reference, so a queued tick does not keep a destroyed service alive; ticks are
         * ignored once it has been collected.
         */
        private final WeakReference<RecorderService> serviceRef;

        public TimeUpdateHandler(RecorderService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            RecorderService service = serviceRef.get();
            if (service != null) {
                switch (msg.what) {
                    case MSG_TICK:
                        long duration = (Long) msg.obj;
                        // Progress and the notification text update only while a listener is set;
                        // the silence check below runs either way.
                        if (progressListener != null) {
                            String totalDuration = TimeUtils.formatDuration(duration);
                            progressListener.onProgress(duration,totalDuration);
                            showNotification(totalDuration);
                        }
                        // Too many empty reads in a row: the microphone is likely occupied, so pause
                        if (silentReads>1000){
                            Toast.makeText(service,service.getString(R.string.recording_is_occupied),Toast.LENGTH_SHORT).show();
                            pause();
                            silentReads=0;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Safe to call repeatedly. timeHandler is non-null whenever timer is, because initTimerTask
     * sets both.
     */
    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            // Ticks already queued would post the recording notification again after it is cancelled.
            timeHandler.removeMessages(MSG_TICK);
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    /**
     * Reads the file's length through an asynchronous MediaPlayer prepare and adds it to duration
     * in onPrepared. If setting the source fails, the file still counts as loaded with no length,
     * so later completions can reach totalSegments.
     */
    private void loadDuration(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            loadedSegments += 1;
            AppLogger.error("AudioHandlerImpl","加载音频错误",noteId);
            AppLogger.error("AudioHandlerImpl","音频路径为"+path,noteId);
            AppLogger.error("AudioHandlerImpl",e.toString(),noteId);
        }
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                loadedSegments += 1;
                duration += mediaPlayer.getDuration();
                if (progressListener != null) {
                    hasLocalSegments = false;
                    String total = TimeUtils.formatDuration(duration);
                    progressListener.onProgress(duration,total);
                    if (loadedSegments >= totalSegments) {
                        progressListener.onException(true);
                    }
                }
            }
        });
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener{

        @Override
        public void onAudioFocusChange(int focusChange) {
            //重写状态变化，若其他播放则暂停录音
            Log.i("AudioHandlerImpl","focusChange="+focusChange);
            // Only a permanent loss while recording pauses; transient losses and losses while
            // paused or ready are only logged.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && status==Status.STATUS_START) {
                pause();
            }
        }
    }

    @Override
    public void onAudioReady(String audioTaskId) {
        mergeRecordings();
    }

    /**
     * Ends the session according to the current state. Paused with no segment in progress: encode
     * everything recorded. Not started, prepared or already stopped: encode stored segments if
     * there are any. Otherwise, with a non-empty remote path that does not start with "http" (in
     * any case), upload the local file as a new task. With neither, only sync the note. In any
     * other status, such as START, READY or CANCEL, none of these run and the method only stops
     * the session.
     */
    @Override
    public void mergeRecordings() {
        if (status == RecorderService.Status.STATUS_PAUSE && !merging){
            AppLogger.info("AudioHandlerImpl","当前录音状态为暂停，且没有在合成",noteId);
            encodeSegments();
        }else if(status==RecorderService.Status.STATUS_NO_READY || status==RecorderService.Status.STATUS_PREPARE || status==RecorderService.Status.STATUS_STOP) {
            if (segmentPaths != null && segmentPaths.size() > 0) {
                AppLogger.info("AudioHandlerImpl","没有新的录音，但是存在需要合并的文件",noteId);
                encodeSegments();
            }else if(!TextUtils.isEmpty(serverUrl) && !serverUrl.toLowerCase().startsWith("http")){
                AppLogger.info("AudioHandlerImpl","奇怪的情况日志，远程路径保存成了本地路径，则需要将单个本地路径保存为服务器路径",noteId);
                final String taskId = "task_" + UUID.randomUUID().toString().replaceAll("-","");
                taskStore.addUploadTask(noteId,taskId,localPath,true,false, 0);
                taskStore.setNoteStatus(noteId, 4);
                UploadService.startSyncFile(service,noteId,localPath,taskId);
            }else {
                AppLogger.info("AudioHandlerImpl","没有音频数据需要上传",noteId);
                taskStore.setNoteStatus(noteId, 4);
                UploadService.startSyncNote(service,noteId);
            }

        }
        // STOP is set before the muxer stops, so if the current segment's onFinished runs
        // afterwards, it takes the encode branch.
        status = Status.STATUS_STOP;
        if (muxer!=null) {
            muxer.stop();
            muxer = null;
        }
        NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.NOTIFICATION_ID);
        NotificationHelper.getInstance().cancelNotification(service, RecorderEditorActivity.RECORD_NOTIFICATION_ID);
        cancelTimer();
    }
}
