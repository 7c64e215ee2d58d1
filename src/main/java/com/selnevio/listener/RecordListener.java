package com.selnevio.listener;

/**
 * Receives a recording's progress. The code also calls it com.selnevio.audio.RecordListener,
 * com.selnevio.common.RecordListener and com.selnevio.share.ShareListener; those callers use this
 * one type.
 */
public interface RecordListener {
    /** The recorded duration in milliseconds and as text. */
    void onProgress(long value, String text);

    void onAudioData(byte[] buffer, int progress, int total);

    /** A recorded segment is ready. */
    void onComplete(String noteId, String filePath);

    /** The stored segments are loaded. */
    void onException(boolean exception);
}
