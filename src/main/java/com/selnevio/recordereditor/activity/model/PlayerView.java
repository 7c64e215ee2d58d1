/*
 * Extends the note-manager contract with audio playback: binding and unbinding a player, opening a
 * note or a list item, starting playback at a position, and reading and setting the resume and
 * auto-scroll flags. Most Activity arguments arrive wrapped in WeakReference, so callers are not
 * asked to hand over a strong reference to the screen.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.Context;

import com.selnevio.recordereditor.callback.PlaybackCallback;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.lang.ref.WeakReference;

public interface PlayerView extends NoteManagerView {

    /**
     * Both methods receive the source url and its local path, one for success and one for failure.
     */
    interface PathListener {
        void onPathError(String url, String path);
        void onPathReady(String url, String path);
    }

    interface DoneCallback {
        void onFinished();
    }

    boolean isResumeOnReturn();
    boolean isAutoScroll();
    String getCurrentPath();
    String getAudioUrl();
    MediaPlayerService.PlayerCallback getPlayerCallback();
    void setResumeOnReturn(boolean resume);
    void unbindAudioCache(WeakReference<Activity> activity);
    void setAutoScroll(boolean enabled);
    void bindPlayer(WeakReference<Activity> activity, boolean autoPlay, PlaybackCallback callback);
    void unbindPlayer(WeakReference<Activity> userWR);
    void openNote(WeakReference<Activity> activityWR, NoteInfo noteInfo, boolean autoPlay, PlaybackCallback payload, PathListener listener);
    void openItem(WeakReference<Activity> activityWR, int index, DoneCallback doneCallback);
    void startPlayback(int position, boolean immediate, NoteEventListener playerListener);
    void clearRecordingLeftovers(WeakReference<Context> context, String noteId, ResultCallback<String> callback);
}
