/*
 * Extends the voice-note list controller with playback. It covers binding and unbinding a player
 * and audio cache against weakly held activities, opening or playing from a list position, and
 * playing a NoteInfo with optional auto play. It also covers clearing recording leftovers for a
 * note id, auto-scroll and resume-on-return flags with their getters, the player callback state,
 * and the current audio path and URL.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;

import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.lang.ref.WeakReference;

public interface VoiceNotePlayerController extends VoiceNoteListController {
    void openItem(WeakReference<Activity> activityWeakReference, int position);

    void unbindPlayer(WeakReference<Activity> weakReference);

    void playNoteInfo(WeakReference<Activity> activity, NoteInfo noteInfo, boolean autoPlay);

    void clearRecordingLeftovers(WeakReference<Context> context, String noteId);

    void bindPlayer(WeakReference<Activity> weakReference, boolean autoPlay);

    void setAutoScroll(boolean enabled);

    void unbindAudioCache(WeakReference<Activity> weakReference);

    void setResumeOnReturn(boolean resume);

    MediaPlayerService.PlayerCallback getPlayerState();

    void playFromItem(int position, boolean autoJumpToLimitNote);

    boolean isAutoScroll();

    boolean isResumeOnReturn();

    String getCurrentAudioPath();

    String getAudioUrl();

}
