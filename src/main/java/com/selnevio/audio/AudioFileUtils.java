/*
 * Turns raw audio files into m4a through AudioMuxer. convertWavToM4a walks a WAV file's chunks to
 * find its format, then streams its data chunk into the encoder. pcmToM4a streams a header-less
 * file whole at the recorder's fixed format. Both read in 8192-byte blocks and report failure by
 * logging and returning false rather than throwing.
 */
package com.selnevio.audio;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class AudioFileUtils {

    /**
     * Encodes a 16-bit PCM WAV file into an m4a file. False, with the reason logged under tag,
     * when the source is no such file or the encoding fails.
     */
    public static boolean convertWavToM4a(String src, String dst, String tag, String noteId) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)))) {
            // The 12-byte header carries two four-byte tags, compared as little-endian ints at
            // offsets 0 and 8.
            ByteBuffer header = read(in, 12);
            if (header.getInt(0) != 0x46464952 || header.getInt(8) != 0x45564157) {
                throw new IOException("not a RIFF WAVE file");
            }
            int channels = 0;
            int sampleRate = 0;
            while (true) {
                ByteBuffer chunk = read(in, 8);
                int id = chunk.getInt(0);
                // The chunk size is unsigned on disk; masking it into a long keeps sizes above 2
                // GB positive.
                long size = chunk.getInt(4) & 0xffffffffL;
                if (id == 0x20746d66) { // "fmt "
                    ByteBuffer fmt = read(in, 16);
                    // Offset 0 holds the format code (1 for PCM) and offset 14 the bits per
                    // sample.
                    if (fmt.getShort(0) != 1 || fmt.getShort(14) != 16) {
                        throw new IOException("not 16-bit PCM");
                    }
                    channels = fmt.getShort(2);
                    sampleRate = fmt.getInt(4);
                    // Skips any fmt bytes beyond the 16 already read, plus one pad byte when the
                    // size is odd; a 16-byte chunk skips nothing.
                    skip(in, size - 16 + (size & 1));
                } else if (id == 0x61746164) { // "data"
                    if (sampleRate <= 0 || channels <= 0) {
                        throw new IOException("no format before the data");
                    }
                    encode(in, size, dst, sampleRate, channels);
                    return true;
                } else {
                    // Other chunks are skipped together with their pad byte: a size of 25 skips 26
                    // bytes.
                    skip(in, size + (size & 1));
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(tag, noteId + ": wav to m4a failed for " + src + ": " + e);
            return false;
        }
    }

    /** Encodes a recorder's PCM side file (16-bit, 44.1 kHz, mono) into an m4a file. */
    public static boolean pcmToM4a(String src, String dst, String tag, String noteId) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)))) {
            // Long.MAX_VALUE as the size means encode stops only when the file ends.
            encode(in, Long.MAX_VALUE, dst, AudioMuxer.SAMPLE_RATE, 1);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(tag, noteId + ": pcm to m4a failed for " + src + ": " + e);
            return false;
        }
    }

    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }

    private static ByteBuffer read(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void encode(DataInputStream in, long size, String dst, int sampleRate, int channels)
            throws IOException {
        AudioMuxer muxer = new AudioMuxer(dst);
        muxer.openEncoder(sampleRate, channels);
        byte[] buffer = new byte[8192];
        int read;
        // Each pass reads at most the remaining size. An odd count has its last byte left out of
        // the encoder call, so only whole 16-bit samples are encoded, while size still subtracts
        // the full count.
        while (size > 0 && (read = fill(in, buffer, (int) Math.min(buffer.length, size))) > 0) {
            muxer.encode(buffer, read - read % 2);
            size -= read;
        }
        muxer.close();
    }

    /** Reads up to length bytes, fewer only at the end of the file. */
    private static int fill(DataInputStream in, byte[] buffer, int length) throws IOException {
        int total = 0;
        int read;
        // Loops because a single read may return fewer bytes than requested before the end of the
        // file.
        while (total < length && (read = in.read(buffer, total, length - total)) > 0) {
            total += read;
        }
        return total;
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            // skip can return 0 at the end of the stream; this is treated as a truncated file.
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }
}
