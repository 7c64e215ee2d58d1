/*
 * Drives AudioMuxer and AudioRecordTask against Robolectric's shadow microphone, and exercises
 * AudioFileUtils.convertWavToM4a on a hand-built WAV file and on a text file. The recording test
 * attaches a RecordCallback that logs ready, start, finished and error events and counts PCM
 * bytes. It then calls prepare, start and stop on the muxer in that order and waits for callbacks
 * that arrive off the test thread. The conversion test writes a 44-byte header followed by 20000
 * zero bytes, checks the output length, and checks that a non-WAV input is refused.
 */
package com.selnevio.audio;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;

import com.selnevio.common.AppPaths;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioMuxerTest {

    @After
    public void tearDown() {
        // The source is static shadow state, so it is cleared after each test to keep the slow
        // microphone out of the others.
        ShadowAudioRecord.clearSource();
    }

    /** The microphone gives 640 bytes every 5 ms. */
    public static void slowMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                try {
                    // Sleeping before each read paces the recording thread, so stop can be called
                    // while reads are still going on.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Returning the smaller of the request and 640 gives a short read whenever the
                // caller asks for more than 640 bytes.
                return Math.min(size, 640);
            }
        });
    }

    @Test
    public void recordsSegmentWithCallbacksInOrder() throws Exception {
        slowMicrophone();
        // Synchronized because events are added from callback threads while the test thread reads
        // the list.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // A one-element array lets the anonymous callback update the count, and the array also
        // serves as the lock for onData.
        final long[] pcmBytes = {0};
        AudioMuxer muxer = new AudioMuxer("segment", ".m4a");
        new AudioRecordTask(muxer, new RecordSession.RecordCallback() {
            @Override
            public void onReady(RecordSession session) {
                // Records whether the callback ran on the main looper; the assertions expect true
                // for both ready and finished.
                events.add("ready:" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFinished(RecordSession session) {
                events.add("finished:" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onData(ByteBuffer buffer) {
                synchronized (pcmBytes) {
                    pcmBytes[0] += buffer.remaining();
                }
            }

            @Override
            public void onError(String message) {
                events.add("error");
            }
        });
        muxer.prepare();
        // onReady has already been delivered on the main thread by the time prepare returns,
        // before start is called.
        assertEquals(Collections.singletonList("ready:true"), events);
        muxer.start();
        // More than 3000 bytes means at least five 640-byte reads have reached onData.
        await(() -> pcmBytes[0] > 3000);
        muxer.stop();
        // onFinished does not arrive inside stop, so it is still missing when stop returns.
        assertFalse(events.contains("finished:true"));
        await(() -> events.contains("finished:true"));
        // Exactly ready, start and finished, with start second, so no error event was logged.
        assertEquals(3, events.size());
        assertEquals("start", events.get(1));
        // The stand-in codec passes PCM through, so the file holds every byte the microphone gave.
        assertEquals(pcmBytes[0], new File(AppPaths.getFilePath("segment", ".m4a")).length());
    }

    @Test
    public void convertsWavAndRefusesOtherFiles() throws Exception {
        File dir = new File(AppPaths.getFilePath("", ""));
        File wav = new File(dir, "note.wav");
        byte[] pcm = new byte[20000];
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte little-endian header: RIFF size 36 plus the data length, a 16-byte PCM format
        // chunk (format 1, one channel, 22050 Hz, byte rate 44100 = 22050 × 1 × 2, block align 2,
        // 16 bits), then the data length.
        header.putInt(0x46464952).putInt(36 + pcm.length).putInt(0x45564157)
                .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(22050).putInt(44100).putShort((short) 2).putShort((short) 16)
                .putInt(0x61746164).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(header.array());
            out.write(pcm);
        }
        File m4a = new File(dir, "note.wav.m4a");
        assertTrue(AudioFileUtils.convertWavToM4a(wav.getPath(), m4a.getPath(), "test", "n1"));
        // The output length equals the 20000 PCM bytes alone, so the 44 header bytes are not
        // carried over.
        assertEquals(pcm.length, m4a.length());

        File text = new File(dir, "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not audio at all, just some text".getBytes("UTF-8"));
        }
        // Text with no WAV header makes the conversion return false.
        assertFalse(AudioFileUtils.convertWavToM4a(text.getPath(), text.getPath() + ".m4a", "test", "n1"));
    }
}
