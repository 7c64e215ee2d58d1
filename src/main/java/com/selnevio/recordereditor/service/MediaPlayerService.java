/*
 * Keeps one MediaPlayer and mirrors its state in status: IDLE with no prepared player, PREPARED
 * after async loading, then PLAYING or PAUSED as togglePlay flips it. A client binds, takes the
 * service from PlayerCallback.getService, sets its PlaybackCallback, then calls setAudioPath.
 * release returns everything to IDLE.
 */
package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.callback.PlaybackCallback;
import com.selnevio.utils.TimeUtils;

import java.io.IOException;

/**
 * Plays one note's audio file for the bound screen: load (setAudioPath), seek, play/pause, and reports to its
 * PlaybackCallback on the main thread (a progress tick each second while playing).
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    private static final long TICK_MS = 1000;

    public class PlayerCallback extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final PlayerCallback binder = new PlayerCallback();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself only while PLAYING, so a pause or release ends the chain at its next run
     * without having to remove it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (status == PlayerUtils.Status.PLAYING) {
                reportProgress();
                handler.postDelayed(this, TICK_MS);
            }
        }
    };
    private MediaPlayer player;
    /**
     * Any status other than IDLE implies a prepared, non-null player: only onPrepared leaves IDLE,
     * and release resets to IDLE before nulling the player. For that reason the methods check
     * status rather than player.
     */
    private PlayerUtils.Status status = PlayerUtils.Status.IDLE;
    private PlaybackCallback callback;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops the tick and frees the native player along with the service.
        release();
        super.onDestroy();
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /** Loads the file (prepared asynchronously); playback starts with togglePlay. */
    public void setAudioPath(String path) {
        // Drops any previous file first, so status stays IDLE until onPrepared and calls made in
        // the meantime do nothing.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release();
            if (callback != null) {
                callback.refreshView();
            }
        }
    }

    public PlayerUtils.Status getStatus() {
        return status;
    }

    /** Duration in ms, 0 until loaded. */
    public long getDuration() {
        return status == PlayerUtils.Status.IDLE ? 0 : player.getDuration();
    }

    /** The new position is reported once the player is there. */
    public void seekTo(long position) {
        if (status != PlayerUtils.Status.IDLE) {
            // Cast to int because MediaPlayer.seekTo takes int milliseconds.
            player.seekTo((int) position);
        }
    }

    /** Pauses while playing, else starts (again from the start after the end). */
    public void togglePlay() {
        if (status == PlayerUtils.Status.PLAYING) {
            player.pause();
            // Pausing leaves the pending tick in place; when it runs it sees PAUSED and stops
            // rescheduling.
            status = PlayerUtils.Status.PAUSED;
        } else if (status != PlayerUtils.Status.IDLE) {
            player.start();
            status = PlayerUtils.Status.PLAYING;
            // Removing first keeps a single tick chain when play is toggled again within a second;
            // otherwise progress would be reported twice per second.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        }
        if (callback != null) {
            callback.refreshView();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        status = PlayerUtils.Status.PREPARED;
        if (callback != null) {
            // Reports the total length, e.g. 125000 ms as "00:02:05".
            callback.setContent(TimeUtils.formatDuration(mp.getDuration()));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // PAUSED, not IDLE, keeps the player usable, so togglePlay can start it again.
        status = PlayerUtils.Status.PAUSED;
        handler.removeCallbacks(tick);
        if (callback != null) {
            callback.onBackPressedEdit();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        if (callback != null) {
            callback.refreshView();
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        reportProgress();
    }

    private void reportProgress() {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (callback != null) {
            callback.updateNoteField(position, TimeUtils.formatDuration(position),
                    duration > 0 ? (int) (position * 100 / duration) : 0);
        }
    }

    private void release() {
        handler.removeCallbacks(tick);
        status = PlayerUtils.Status.IDLE;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
