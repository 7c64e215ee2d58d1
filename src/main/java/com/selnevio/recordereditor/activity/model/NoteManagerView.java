/*
 * Declares the note-screen operations a caller can invoke. Their results come back through the
 * ResultCallback and ProgressCallback types inherited from Callbacks, through RecordListener for
 * voice recording, or through NoteEventListener for list changes. Picker, camera and video methods
 * take an Activity, while query, delete and location methods accept a plain Context. The current
 * note, address, coordinates and note maps are exposed by getters, so implementations keep this
 * state between calls.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

/**
 * Extending Callbacks lets the signatures below name ResultCallback and ProgressCallback without
 * qualification.
 */
public interface NoteManagerView extends Callbacks {
    void registerVideoReceiver(Activity activity, ProgressCallback<JSONObject> callback);
    void pickGalleryImages(Activity activity, ProgressCallback<String> callback);
    void pickCameraImage(Activity activity, ProgressCallback<String> callback);
    void shareNote(Activity activity, String noteId, String title, String content,
                   String authorId, String author, SHARE_MEDIA platform, String shareUrl,
                   String source, String type, ResultCallback<String> callback);
    void startVoiceRecording(Activity activity, RecordListener callback);
    void unregisterVideoReceiver();
    void readLastKnownLocation(Context context);
    void setCurrentNote(NoteInfo noteInfo);
    NoteInfo getCurrentNote();
    String getAddress();
    String getCoordinates();
    List<Map<String, Object>> getNoteMaps();
    void queryNoteInfo(Context activity, String noteName, String queryId, ResultCallback<NoteInfo> callback);
    /**
     * Its signature differs from queryNoteInfo only by the findRemote flag, which is a boxed
     * Boolean, so callers can pass null.
     */
    void fetchNoteInfo(Context activity, String noteName, Boolean findRemote, String queryId, ResultCallback<NoteInfo> callback);
    void deleteNote(Context context, String noteId, ResultCallback<String> callback);
    void uploadFile(String path, final String fileType, ProgressCallback<String> callback);
    int getPlayingIndex();
    void markPlayingItem(long position, NoteEventListener listener);
    void stopVoiceRecording(Activity activity);
    void handlePickerResult(Activity activity, Intent data, int requestCode);
    /**
     * Receives list-level events: a full refresh, a change at one position, a progress percentage
     * passed as a long, and a position to scroll to.
     */
    public interface NoteEventListener {
        void onItemsChanged();
        void onItemChanged(int position);
        void onProgressPercent(long percent);
        void onScrollToItem(int position);
    }
    /**
     * 获取语音笔记列表
     */
    List<VoiceNoteItem> getVoiceNotes();

    void syncNote(JSONObject object, ProgressCallback<JSONObject> callback);

    void findLocation(Context context);
}
