/*
 * Runs audio recording as a started and bound Android service, holding one recording handler that
 * bound clients drive through the binder's public methods. onStartCommand picks the handler type
 * once from the "recorderType" extra, registers the control receiver, the message receiver and the
 * call-state listener, hides the overlay and goes foreground on Android O and later. Incoming
 * calls, message broadcasts and control broadcasts pause, finish or cancel the session through the
 * same public methods. Public static flags and ids hold the session state, and finishing,
 * stopping, saving or destroying the service clears them. A draggable overlay label mirrors the
 * recording status and progress text, and tapping it broadcasts back to the app.
 */
package com.selnevio.recordereditor.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.broadcast.NotificationReceiver;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.callback.PhoneStateListener;
import com.selnevio.recordereditor.service.audio.AudioHandler;
import com.selnevio.recordereditor.service.audio.BasicRecordHandler;
import com.selnevio.recordereditor.service.audio.DefaultAudioHandlerImpl;
import com.selnevio.recordereditor.service.audio.SyncRecordHandler;
import com.selnevio.utils.CommonUtils;
import com.selnevio.utils.NotificationHelper;

public class RecorderService extends Service {
    /**
     * Actions for the control receiver registered in onStartCommand; its filter covers toggle,
     * finish, show, hide, pause and cancel, but not stopServiceAction.
     */
    public static String toggleFloatViewAction = "com.elnoren.toggle_float_view";
    public static String finishRecorderAction = "com.elnoren.finsh_recorder_service";
    public static String showFloatViewAction = "com.elnoren.show_float_view";
    public static String hideFloatViewAction = "com.elnoren.hide_float_view";
    public static String pauseRecorderAction = "com.elnoren.pause_recorder_service";
    public static String cancelRecorderAction = "com.elnoren.cancel_recorder_service";
    public static String stopServiceAction = "com.selnevio.recordereditor.service.stop_service";
    static final String controlPermission = "com.elnoren.mobile.permission.RECORDER_CONTROL";
    /**
     * Static, so they outlive any service instance; this class only ever sets inBackground to
     * false, and the toggle handler reads it together with bound.
     */
    public static boolean inBackground = false;
    public static boolean paused = false;
    /**
     * Set true on every start command, not in onBind, and cleared in onUnbind.
     */
    public static boolean bound = false;
    private RecorderServiceReceiver receiver;
    /**
     * Session ids shared as statics; stop, finish, save and onDestroy clear all three together.
     */
    public static String classId = null;
    public static String personId = null;
    public static String noteId = null;
    /**
     * Backend chosen on the first start command and nulled only in onDestroy; most methods check
     * for null because binding may precede any start command.
     */
    private AudioHandler recorder;
    private JSONArray jsonArray = new JSONArray();

    private PhoneStateListener phoneStateListener;
    private NotificationReceiver notificationReceiver;

    /**
     * Handler lifecycle states; CANCEL, STOP and NO_READY count as "no active session" when the
     * service decides whether to keep the overlay and notification.
     */
    public enum Status {
        STATUS_NO_READY,    // 未准备
        STATUS_PREPARE,     // 准备中
        STATUS_READY,       // 准备完毕
        STATUS_START,       // 录音中
        STATUS_PAUSE,       // 暂停录音
        STATUS_STOP,        // 停止录音
        STATUS_CANCEL       // 取消录音
    }

    /**
     * Each bind gets a new binder object, but all of them return this same service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new RecorderBinder();
    }

    /**
     * Lets a client in the same process call the service's public methods directly.
     */
    public class RecorderBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    /**
     * Null checks make a repeated start command reuse the handler, receivers and listener.
     * START_STICKY lets the system restart a killed service with a null intent, and the default
     * handler is used in that case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 创建录音处理对象
        if (recorder == null) {
            // A "recorderType" of 2 selects the basic handler and 1 the sync handler. Any other
            // value, including a missing extra (read as 0), selects the default one; for example
            // an extra of 1 gives SyncRecordHandler.
            if (intent != null && intent.getIntExtra("recorderType", 0) == 2) {
                recorder = new BasicRecordHandler(this);
            } else if (intent != null && intent.getIntExtra("recorderType", 0) == 1) {
                recorder = new SyncRecordHandler(this);
            } else {
                recorder = new DefaultAudioHandlerImpl(this);
            }
        }
        // A start command counts as an app in the foreground with a client attached, whether or
        // not bindService was called.
        bound = true;
        inBackground = false;

        registerPhoneListener();
        //注册消息通知的广播
        registerNotificationReceiver();
        // 更新录音状态
        if (recorder != null && recorder.getStatus() == Status.STATUS_STOP) {
            recorder.setStatus(Status.STATUS_NO_READY);
        }
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(finishRecorderAction);
            intentFilter.addAction(toggleFloatViewAction);
            intentFilter.addAction(pauseRecorderAction);
            intentFilter.addAction(hideFloatViewAction);
            intentFilter.addAction(showFloatViewAction);
            intentFilter.addAction(cancelRecorderAction);
            receiver = new RecorderServiceReceiver();
            // Only senders holding the app's signature permission (the app itself) reach the controls.
            registerReceiver(receiver, intentFilter, controlPermission, null);
        }
        Log.i("RecorderService", "onStartCommand");
        // The overlay is removed on every start, because starting comes from inside the app.
        hideFloatView();
        startForegroundNotification();
        return START_STICKY;
    }

    private View floatBtnView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Set by showFloatView before addView; hideFloatView clears it even when the view was never
     * attached.
     */
    private boolean floatShown = false;

    /**
     * 显示录音悬浮窗
     */
    private void showFloatView() {
        // The overlay needs the draw-over-apps permission on M and later, so without it the method
        // returns. Below M nothing is shown at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!Settings.canDrawOverlays(this)) {
                    return;
                }
                // When the overlay is already up, only the label is refreshed: STATUS_START shows
                // the recording text and every other status shows the paused text.
                if (floatShown) {
                    if (recorder != null && recorder.getStatus() == Status.STATUS_START) {
                        if (floatBtnView != null) {
                            TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
                            recordingText.setText(getString(R.string.recorder_recording_in));
                        }
                    } else {
                        if (floatBtnView != null) {
                            TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
                            recordingText.setText(getString(R.string.recorder_pause_already));
                        }
                    }
                    return;
                }
                // The flag is set before addView. If addView throws, the exception is printed and
                // later calls only refresh the label until hideFloatView resets the flag.
                floatShown = true;
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // The view inflated in onCreate is reused across show and hide cycles.
                if (floatBtnView == null) {
                    floatBtnView = View.inflate(this, R.layout.floating_view, null);
                }
                // A new listener on each show starts with fresh drag state.
                floatBtnView.setOnTouchListener(new FloatTouchListener());
                if (recorder != null && recorder.getStatus() == Status.STATUS_START) {
                    if (floatBtnView != null) {
                        TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
                        recordingText.setText(getString(R.string.recorder_recording_in));
                    }
                } else {
                    if (floatBtnView != null) {
                        TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
                        recordingText.setText(getString(R.string.recorder_pause_already));
                    }
                }
                // The window is anchored to the top-right corner, with x and y as offsets from it,
                // starting 300 px below the top. TYPE_APPLICATION_OVERLAY is required on O and
                // later, and TYPE_PHONE is used before that.
                layoutParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                // 设置flag
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.x = 0;
                layoutParams.y = 300;
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                windowManager.addView(floatBtnView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Tells a drag from a tap, using raw screen coordinates and a 10 px threshold.
     */
    private class FloatTouchListener implements View.OnTouchListener {
        private int lastRawX;
        private int lastRawY;
        private int downRawX;
        private int downRawY;

        private boolean moved = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Stores the press point twice: once as the moving reference and once as the
                // origin for the tap test on release.
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downRawX = lastRawX;
                    downRawY = lastRawY;
                    moved = false;
                    break;
                // Each move shifts the window by the change since the previous event. For example,
                // rawX going from 500 to 515 gives dx 15, adds 15 to layoutParams.x, and sets
                // moved because a single step exceeded 10 px.
                case MotionEvent.ACTION_MOVE:
                    // 移动的距离
                    int dx = (int) event.getRawX() - lastRawX;
                    int dy = (int) event.getRawY() - lastRawY;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    layoutParams.x = layoutParams.x + dx;
                    layoutParams.y = layoutParams.y + dy;
                    if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                        moved = true;
                    }
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                // A tap needs a net shift of at most 10 px on both axes and no single step over 10
                // px. Press at (400,800) and release at (405,806) with small steps counts as a tap
                // and sends an explicit broadcast to NotificationReceiver carrying the note and
                // session ids, with needRestore set.
                case MotionEvent.ACTION_UP:
                    int upDx = (int) event.getRawX() - downRawX;
                    int upDy = (int) event.getRawY() - downRawY;
                    if (!(Math.abs(upDx) > 10 || Math.abs(upDy) > 10)) {
                        if (!moved) {
                            Intent launchIntent = new Intent(RecorderService.this, NotificationReceiver.class);
                            launchIntent.putExtra("noteId", recorder.getNoteId());
                            launchIntent.setAction(NotificationReceiver.ACTION_IS_RECORDING);
                            launchIntent.putExtra("needRestore", true);
                            launchIntent.putExtra("classId", classId);
                            launchIntent.putExtra("personId", personId);
                            sendBroadcast(launchIntent);
                        }
                    }
                    break;
            }
            // Returning false leaves the event unconsumed for the view's other handlers.
            return false;
        }
    }

    /**
     * Can be called any number of times: the view is removed only while it is attached, which a
     * non-null parent shows.
     */
    private void hideFloatView() {
        floatShown = false;
        if (floatBtnView != null && floatBtnView.getParent() != null) {
            windowManager.removeView(floatBtnView);
        }
    }

    /***
     * 启动前台通知
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        // Does nothing below O. The same NOTIFICATION_ID is used for notify and startForeground,
        // so the foreground notification replaces the one just posted instead of adding a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String CHANNEL_ONE_NAME = "elnoren_record";
            String CHANNEL_ONE_ID = "elnoren_recoard" + RecorderEditorActivity.NOTIFICATION_ID;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, importance);
            // The channel is hidden on the lock screen and has no sound, vibration or lights, so
            // the high importance does not disturb the user.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setDescription(getString(R.string.meeting_recording_in));
            notificationChannel.setName(getString(R.string.meeting_recording_in));
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            // 通过通知管理器来管理建立的通知渠道
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            final NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
            notifyBuilder.setContentTitle(getString(R.string.meeting_recording_in));
            notifyBuilder.setContentText(getString(R.string.meeting_recording_in));
            notifyBuilder.setOnlyAlertOnce(true);
            notifyBuilder.setAutoCancel(true);
            notifyBuilder.setShowWhen(true);
            notifyBuilder.setSmallIcon(R.drawable.ic_launcher);
            NotificationManagerCompat notificationManagers = NotificationManagerCompat.from(this);
            notificationManagers.notify(RecorderEditorActivity.NOTIFICATION_ID, notifyBuilder.build());
            startForeground(RecorderEditorActivity.NOTIFICATION_ID, notifyBuilder.build());
        }
    }

    /**
     * The overlay view is inflated early so that pause and progress callbacks can update its label
     * before the overlay is first shown.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (floatBtnView == null) {
            Log.i("RecorderService", "floatBtnView--inflate");
            floatBtnView = View.inflate(this, R.layout.floating_view, null);
        }
        Log.i("RecorderService", "onCreate");
    }

    /**
     * 监听消息通知的广播
     */
    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            IntentFilter filter = new IntentFilter(NotificationReceiver.ACTION_MESSAGE);
            notificationReceiver = new NotificationReceiver(new NotificationReceiver.NotificationCallback() {
                @Override
                public void onMessageNotified() {
                    //暂停录音
                    pauseRecording();
                }

                @Override
                public void onCallNotified() {
                    //暂停录音
                    pauseRecording();
                }
            });
            this.registerReceiver(notificationReceiver, filter);
        }
    }

    //来电监听
    @SuppressLint("ServiceCast")
    private void registerPhoneListener() {
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener(this, new PhoneStateListener.PhoneStateCallback() {
                @Override
                public void onPhoneCall() {
                    pauseRecording();
                }
            });
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                //监听电话状态
                telephonyManager.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Clears bound, which the toggle handler uses to decide whether to show the overlay.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }

    /**
     * Order of teardown: remove the overlay, stop and drop the handler, unregister both receivers,
     * stop call-state listening, then clear the session ids.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        hideFloatView();
        inBackground = false;
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        if (receiver != null) {
            RecorderService.this.unregisterReceiver(receiver);
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                    android.telephony.PhoneStateListener.LISTEN_NONE);
        }
        Log.i("RecorderService", "recordservice onDestroy");
        Log.i("RecorderService", "recordservice onDestroy");
        noteId = null;
        classId = null;
        personId = null;
    }

    /**
     * 初始化录音noteID
     *
     * @param noteId 录音NoteID
     */
    public void startRecording(String noteId, String localPath, String remotePath, long waveDuration, boolean needRestore) {
        if (recorder != null) {
            recorder.loadNote(noteId, localPath, remotePath, waveDuration, needRestore);
        }

    }

    /**
     * Writes the static classId, then copies the handler's current note id into the static noteId,
     * which is null when there is no handler.
     */
    public void setClassId(String classId) {
        this.classId = classId;
        noteId = getNoteId();
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void resumeRecording(String noteId) {
        if (recorder != null) {
            recorder.start();
        }
        paused = false;
    }

    /**
     * 设置录音时间
     *
     * @param position
     */
    public void setPosition(long position) {
        // Forwards the position to the handler as its duration.
        if (recorder != null) {
            recorder.setDuration(position);
        }
    }

    /***
     * 暂停录音时
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void pauseRecording() {
        if (recorder != null) {
            recorder.pause();
        }

        paused = true;
        if (floatBtnView != null) {
            TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
            recordingText.setText(getString(R.string.recorder_pause_already));
        }
    }

    /***
     * 暂停录音时
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void pauseWithMessage(String message) {
        if (recorder != null) {
            recorder.onMessage(message);
        }
        paused = true;
        if (floatBtnView != null) {
            TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
            recordingText.setText(getString(R.string.recorder_pause_already));
        }
    }

    /**
     * 结束录音
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopRecording() {
        if (recorder != null) {
            recorder.cancel();
        }
        hideFloatView();
        inBackground = false;
        paused = false;
        noteId = null;
        classId = null;
        personId = null;
        stopSelf();
    }

    /**
     * 切换录音
     */
    public void toggleRecording() {
        if (recorder != null) {
            if (recorder.getStatus() == Status.STATUS_PAUSE) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent();
                intent.setAction(RecordBroadCastReceiver.ACTION_RECORD_PAUSED);
                broadcastManager.sendBroadcast(intent);
                paused = true;
                if (floatBtnView != null) {
                    TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
                    recordingText.setText(getString(R.string.recorder_pause_already));
                }
            } else if (recorder.getStatus() == Status.STATUS_START) {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent();
                intent.setAction(RecordBroadCastReceiver.ACTION_RECORD_STARTED);
                broadcastManager.sendBroadcast(intent);
                paused = false;
                if (floatBtnView != null) {
                    TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
                    recordingText.setText(getString(R.string.recorder_recording_in));
                }
            }
        }
    }

    /**
     * 结束录音
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void finishRecording() {
        if (recorder != null) {
            recorder.mergeRecordings();
        }
        hideFloatView();
        inBackground = false;
        paused = false;
        noteId = null;
        classId = null;
        personId = null;
    }

    /**
     * Passes the task id to the handler's onAudioReady, then clears the session state like
     * finishRecording does, leaving the service running.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void saveRecording(String audioTaskId) {
        if (recorder != null) {
            recorder.onAudioReady(audioTaskId);
        }
        hideFloatView();
        inBackground = false;
        paused = false;
        noteId = null;
        classId = null;
        personId = null;
    }

    /**
     * 获取录音状态
     */
    public Status getStatus() {
        if (recorder != null) {
            return recorder.getStatus();
        }
        return Status.STATUS_NO_READY;
    }

    public long getDuration() {
        return recorder.getDuration();
    }

    /**
     * 获取录音回调
     */
    public RecordListener getRecordListener() {
        return recorder.getProgressListener();
    }

    /**
     * 设置录音回调
     */
    public void setRecordCallback(RecordListener listener) {
        if (recorder != null) {
            recorder.setProgressListener(new RecordListener() {
                @Override
                public void onProgress(long value, String text) {
                    if (listener != null) {
                        listener.onProgress(value, text);
                    }
                    if (floatBtnView != null) {
                        TextView recordingText = floatBtnView.findViewById(R.id.recording_tv);
                        recordingText.setText(text);
                    }
                }

                // Raw audio buffers are not passed on to the caller's listener.
                @Override
                public void onAudioData(byte[] buffer, int progress, int total) {
                }

                @Override
                public void onComplete(String noteId, String filePath) {
                    if (listener != null) {
                        listener.onComplete(noteId, filePath);
                    }
                }

                @Override
                public void onException(boolean exception) {
                    if (listener != null) {
                        listener.onException(exception);
                    }
                }
            });
        }
    }

    /**
     * 获取录音id
     */
    public String getNoteId() {
        if (recorder != null) {
            return recorder.getNoteId();
        }
        return null;
    }

    /**
     * Handles the control actions by comparing the intent's action against each static action
     * string in turn.
     */
    public class RecorderServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The toggle decision runs 1500 ms later on a Handler bound to the receiving thread's
            // looper, so the foreground check and the flags are read at that time and not when the
            // broadcast arrives.
            if (toggleFloatViewAction.equals(intent.getAction())) {
                Message message = new Message();
                message.obj = context;
                android.os.Handler handler = new android.os.Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Context ctx = (Context) msg.obj;
                        // With the app in the foreground, inBackground with no bound client shows
                        // the overlay and a bound client outside the background hides it; with the
                        // app in the background the overlay is always hidden.
                        if (CommonUtils.isAppOnForeground(RecorderService.this)) { //前台中
                            if (inBackground && !bound) { //在app后台，有录音
                                showFloatView();
                            }
                            if (!inBackground && bound) { //在app前台，有补充录音
                                hideFloatView();
                            }
                        } else {//切回后台
                            hideFloatView();
                        }
                        Log.i("RecorderService", "CommonUtils.isAppOnForeground(RecorderService.this)：" + CommonUtils.isAppOnForeground(RecorderService.this));
                        Log.i("RecorderService", "isBackground&&!isBinding：" + (inBackground && !bound));
                        Log.i("RecorderService", "!isBackground&&isBinding：" + (!inBackground && bound));
                        Log.i("RecorderService", "RecorderServiceReceiver");
                        if(recorder != null){
                            Log.i("RecorderService", recorder.toString());
                            Log.i("RecorderService", recorder.getStatus().name());
                        }
                        // Whatever happened above, a missing handler or one in CANCEL, STOP or
                        // NO_READY also hides the overlay and cancels the recording notification.
                        if (recorder == null || recorder.getStatus() == Status.STATUS_CANCEL
                                || recorder.getStatus() == Status.STATUS_STOP
                                || recorder.getStatus() == Status.STATUS_NO_READY) {
                            hideFloatView();
                            NotificationHelper.getInstance().cancelNotification(ctx, RecorderEditorActivity.NOTIFICATION_ID);
                        }
                    }
                };
                handler.sendMessageDelayed(message, 1500);
            } else if (finishRecorderAction.equals(intent.getAction())) {
                finishRecording();
            } else if (showFloatViewAction.equals(intent.getAction())) {
                // Shows the overlay only when a session is in the background or bound and the
                // status is anything other than STOP or CANCEL; showFloatView still needs the
                // overlay permission.
                if ((inBackground || bound) && recorder != null && (recorder.getStatus() == Status.STATUS_PREPARE || recorder
                        .getStatus() == Status.STATUS_READY || recorder.getStatus()
                        == Status.STATUS_PAUSE || recorder.getStatus() == Status.STATUS_START
                        || recorder.getStatus() == Status.STATUS_NO_READY)) {
                    showFloatView();
                }
            } else if (hideFloatViewAction.equals(intent.getAction())) {
                hideFloatView();
            } else if (pauseRecorderAction.equals(intent.getAction())) {
                pauseRecording();
            } else if (cancelRecorderAction.equals(intent.getAction())) {
                // The cancel action goes through stopRecording, which discards the session and
                // stops the service.
                stopRecording();
            }
        }
    }
}
