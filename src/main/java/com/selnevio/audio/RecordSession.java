package com.selnevio.audio;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

/**
 * A source of PCM audio that an AudioMuxer encodes into its file, with the callbacks of its life:
 * onReady runs inside AudioMuxer.prepare() on the calling thread; onStart and onFinished are
 * posted to that thread's looper (the main looper when it has none), so onFinished comes after
 * the stop() call that caused it has returned; onData runs on the recording thread; onError runs
 * on a thread of its own that has no looper.
 */
public abstract class RecordSession {
    final AudioMuxer muxer;
    final RecordCallback callback;
    private Handler handler;

    RecordSession(AudioMuxer muxer, RecordCallback callback) {
        this.muxer = muxer;
        this.callback = callback;
        muxer.setSession(this);
    }

    void prepare() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        callback.onReady(this);
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    abstract void start();

    abstract void stop();

    public interface RecordCallback {
        void onReady(RecordSession session);

        void onFinished(RecordSession session);

        void onStart();

        /** The PCM just read, between position and limit; null for a read that gave nothing. */
        void onData(ByteBuffer buffer);

        void onError(String message);
    }
}
