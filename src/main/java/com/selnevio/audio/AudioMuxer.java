package com.selnevio.audio;

import com.selnevio.common.AppPaths;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes PCM to AAC and writes it into an MPEG-4 (m4a) file. Recording: construct it, attach an
 * AudioRecordTask, then prepare(), start() and stop(); the file is complete when the
 * session's onFinished runs.
 */
public class AudioMuxer {
    static final int SAMPLE_RATE = 44100;
    private static final long TIMEOUT_US = 10000;
    private final MediaMuxer mediaMuxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaCodec encoder;
    private RecordSession session;
    private MediaFormat outputFormat;
    private int track = -1;
    private long pcmBytes;
    private int bytesPerSecond;
    private boolean closed;

    /** Writes to AppPaths.getFilePath(name, ext). */
    public AudioMuxer(String name, String ext) throws IOException {
        this(AppPaths.getFilePath(name, ext));
    }

    AudioMuxer(String path) throws IOException {
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void setSession(RecordSession session) {
        this.session = session;
    }

    /** Opens the encoder for the recording (44.1 kHz mono) and calls the session's onReady. */
    public void prepare() throws IOException {
        openEncoder(SAMPLE_RATE, 1);
        if (session != null) {
            session.prepare();
        }
    }

    public void start() {
        if (session != null) {
            session.start();
        }
    }

    /** Ends the recording; the session completes the file, then reports onFinished. */
    public void stop() {
        if (session != null) {
            session.stop();
        } else {
            close();
        }
    }

    synchronized void openEncoder(int sampleRate, int channels) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        bytesPerSecond = sampleRate * channels * 2;
    }

    /** Encodes 16-bit PCM; the time stamps follow the bytes encoded so far. */
    synchronized void encode(byte[] pcm, int length) {
        int offset = 0;
        while (offset < length) {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = encoder.getInputBuffer(index);
                input.clear();
                int size = Math.min(input.remaining(), length - offset);
                input.put(pcm, offset, size);
                encoder.queueInputBuffer(index, 0, size, timeUs(), 0);
                offset += size;
                pcmBytes += size;
            }
            drain(0);
        }
    }

    /** Ends the stream, writes what the encoder still holds and completes the file; once. */
    synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (encoder != null) {
            int index;
            while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain(0);
            }
            encoder.queueInputBuffer(index, 0, 0, timeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(TIMEOUT_US);
            encoder.stop();
            encoder.release();
        }
        if (track >= 0) {
            mediaMuxer.stop();
        }
        mediaMuxer.release();
    }

    private long timeUs() {
        return pcmBytes * 1000000L / bytesPerSecond;
    }

    /** Moves the encoder's output into the file; with a timeout, until the end of the stream. */
    private void drain(long timeoutUs) {
        int waits = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, timeoutUs);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormat = encoder.getOutputFormat();
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                if (outputFormat != null && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    // The file starts with the first sample, so a muxer without samples is never stopped.
                    if (track < 0) {
                        track = mediaMuxer.addTrack(outputFormat);
                        mediaMuxer.start();
                    }
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    mediaMuxer.writeSampleData(track, output, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && (timeoutUs == 0 || ++waits > 100)) {
                return;
            }
        }
    }
}
