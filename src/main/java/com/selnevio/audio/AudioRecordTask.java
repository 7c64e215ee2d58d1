/*
 * One recording session. start() launches a single thread running run(), which opens the
 * microphone, posts onStart, then loops reading 4096-byte blocks into onData and the muxer until
 * stop() sets the stopped flag. The flag and the thread reference are guarded by this object's
 * monitor. On its way out, run() releases the recorder, closes the muxer and posts onFinished. If
 * the microphone cannot be opened, the error is reported from a separate thread and the task waits
 * for stop() before finishing.
 */
package com.selnevio.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

/**
 * Records mono 16-bit PCM from the microphone on a thread of its own and hands it to the
 * callback and to the muxer's encoder until the muxer is stopped.
 */
public class AudioRecordTask extends RecordSession implements Runnable {
    private static final int BUFFER_SIZE = 4096;
    private Thread thread;
    private boolean stopped;

    public AudioRecordTask(AudioMuxer muxer, RecordCallback callback) {
        super(muxer, callback);
    }

    @Override
    synchronized void start() {
        // A second start, or a start after stop, does nothing, so the task runs at most once.
        if (thread == null && !stopped) {
            thread = new Thread(this, "AudioRecordTask");
            thread.start();
        }
    }

    @Override
    void stop() {
        boolean running;
        synchronized (this) {
            running = thread != null;
            stopped = true;
            notifyAll();
        }
        // When no thread was started, nothing else will close the muxer, so stop closes it here.
        // When a thread exists, run() closes it after seeing the flag.
        if (!running) {
            muxer.close();
        }
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        AudioRecord record = open();
        try {
            if (record == null) {
                Thread reporter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("The microphone could not be opened");
                    }
                }, "AudioRecordTask-error");
                reporter.setDaemon(true);
                reporter.start();
                // Waits on the monitor, which stop()'s notifyAll wakes, so that even on failure
                // the muxer is closed and onFinished is posted only after stop().
                synchronized (this) {
                    while (!stopped) {
                        wait();
                    }
                }
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
            byte[] buffer = new byte[BUFFER_SIZE];
            while (!isStopped()) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0) {
                    callback.onData(ByteBuffer.wrap(buffer, 0, read));
                    muxer.encode(buffer, read);
                } else {
                    callback.onData(null);
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (record != null) {
                record.stop();
                record.release();
            }
            muxer.close();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(AudioRecordTask.this);
                }
            });
        }
    }

    /** The started recorder, or null without the permission or with the microphone taken. */
    private static AudioRecord open() {
        try {
            int minSize = AudioRecord.getMinBufferSize(AudioMuxer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioMuxer.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_SIZE) * 2);
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.startRecording();
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    return record;
                }
            }
            // Releases a recorder that failed to initialise or to start recording, so that
            // recorder is never returned.
            record.release();
        } catch (RuntimeException e) {
            // SecurityException or IllegalStateException: reported through onError.
        }
        return null;
    }
}
