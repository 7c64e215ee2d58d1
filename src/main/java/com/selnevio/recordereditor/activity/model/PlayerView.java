package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.Context;

import com.selnevio.recordereditor.callback.PlaybackCallback;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.lang.ref.WeakReference;

public interface PlayerView extends NoteManagerView {

    interface PathListener {
        void onPathError(String title, String subtitle);
        void onPathReady(String title, String subtitle);
    }

    interface DoneCallback {
        void onFinished();
    }

    boolean isPaused();
    boolean isPlaying();
    String getCurrentPath();
    String getStatusText();
    MediaPlayerService.PlayerCallback getPlayerCallback();
    void setMuted(boolean mute);
    void unbindActivity(WeakReference<Activity> activity);
    void setLooping(boolean loop);
    void toggleRecording(WeakReference<Activity> activity, boolean mute, PlaybackCallback params);
    void bindActivity(WeakReference<Activity> userWR);
    void openNote(WeakReference<Activity> activityWR, NoteInfo noteInfo, boolean autoPlay, PlaybackCallback payload, PathListener listener);
    void playAt(WeakReference<Activity> activityWR, int index, DoneCallback doneCallback);
    void startPlayback(int position, boolean immediate, NoteEventListener playerListener);
    void loadAudio(WeakReference<Context> activityWR, String filePath, ResultCallback<String> callback);
}
