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

public interface NoteManagerView extends Callbacks {
    void downloadNote(Activity activity, ProgressCallback<JSONObject> callback);
    void exportNote(Activity activity, ProgressCallback<String> callback);
    void importNote(Activity activity, ProgressCallback<String> callback);
    void publishNote(Activity activity, String title, String content, String summary,
                     String type, String productId, SHARE_MEDIA platform, String shareTitle,
                     String shareContent, String shareUrl, ResultCallback<String> callback);
    void shareNote(Activity activity, RecordListener callback);
    void refreshNotes();
    void initNotes(Context host);
    void addNote(NoteInfo noteInfo);
    NoteInfo getCurrentNote();
    String getNoteId();
    String getNoteTitle();
    List<Map<String, Object>> getNoteMaps();
    void queryNoteInfo(Context activity, String noteName, String queryId, ResultCallback<NoteInfo> callback);
    void fetchNoteInfo(Context activity, String noteName, Boolean findRemote, String queryId, ResultCallback<NoteInfo> callback);
    void loadNoteText(Context activity, String noteName, ResultCallback<String> callback);
    void uploadNote(String noteName, final String queryId, ProgressCallback<String> callback);
    int getNoteCount();
    void bindNoteListener(long noteItemId, NoteEventListener callback);
    void openNoteEditor(Activity activity);
    void handleNoteResult(Activity activity, Intent data, int resultCode);
    public interface NoteEventListener {
        void onStart();
        void onPositionChanged(int voicePosition);
        void onTimeChanged(long noteItemId);
        void onComplete(int voicePosition);
    }
    /**
     * 获取语音笔记列表
     */
    List<VoiceNoteItem> getVoiceNotes();

    void syncNote(JSONObject object, ProgressCallback<JSONObject> callback);

    void clearNotes(Context context);
}
