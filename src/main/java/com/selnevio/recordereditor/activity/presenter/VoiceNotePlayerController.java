package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;

import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.lang.ref.WeakReference;

/**
 * Extends the list controller, so a player implementation must also provide every voice list
 * operation.
 */
public interface VoiceNotePlayerController extends VoiceNoteListController {
    /**
     * Activities and contexts arrive as weak references, so implementations must handle a
     * reference that has already been cleared.
     */
    void startPlaybackAt(WeakReference<Activity> activityWeakReference, int position);

    void bindPlayerActivity(WeakReference<Activity> weakReference);

    void playNoteInfo(WeakReference<Activity> activity, NoteInfo noteInfo, boolean autoPlay);

    void playAudioFile(WeakReference<Context> context, String dataSource);

    void setPlaybackLooping(WeakReference<Activity> weakReference, boolean loop);

    void setLooping(boolean looping);

    void unbindPlayerActivity(WeakReference<Activity> weakReference);

    void setPaused(boolean paused);

    MediaPlayerService.PlayerCallback getPlayerState();

    void setPlaybackState(int state, boolean prepared);

    boolean isPlaying();

    boolean isPrepared();

    String getCurrentAudioPath();

    String getCurrentTitle();

}
