package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The local broadcast of a recorded video (extra {@link #EXTRA_PATH}, the video file) and a receiver
 * that hands the path to a VideoCallback.
 */
public class RecorderVideoReceiver extends BroadcastReceiver {
    public static final String ACTION_VIDEO_RECORDED = "com.selnevio.recordereditor.action.VIDEO_RECORDED";
    public static final String EXTRA_PATH = "path";

    private final VideoCallback callback;

    public RecorderVideoReceiver(VideoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onVideoRecorded(intent.getStringExtra(EXTRA_PATH));
    }

    public interface VideoCallback {
        void onVideoRecorded(String path);
    }
}
