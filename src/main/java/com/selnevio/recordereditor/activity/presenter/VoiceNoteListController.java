package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

/**
 * Manages a list of voice notes. getVoiceNoteCount and getVoiceNoteAt give indexed access to it.
 */
public interface VoiceNoteListController {
    void prepareVoiceNotes(Context context);

    void startVoiceList(Activity activity);

    void closeVoiceList(Activity activity);

    void handleVoiceIntent(Context context, Intent intent);

    void deleteNote(Context context, String noteId);

    /**
     * local is a boxed Boolean, so callers can pass null.
     */
    void fetchNoteInfo(Context context, String noteId, Boolean local, String noteType);

    void queryNoteInfo(Context context, String classId, String userId);

    void postEditorCommand(String cmd, JSONArray args);

    void renameVoiceNote(String title, String filePath);

    void finishVoiceList(Activity activity);

    void shareVoiceNote(Activity activity, RecordListener shareUtils);

    /**
     * Many parameters share the String type, so a swapped argument compiles without error. The
     * order must match exactly.
     */
    void shareVoiceNoteTo(Activity activity, String prefix, String path, String startPath, String voiceTitle, String content, SHARE_MEDIA platform, String password, String image, String imagePath);

    void refreshVoiceList();

    void handleWebMessage(Context context, String label, String text);

    void bindVoiceView(View view);

    void unbindVoiceView(View view);

    void clearVoiceNotes();

    int getVoiceNoteCount();

    VoiceNoteItem getVoiceNoteAt(int position);

    void startVoiceActivity(Activity activity, Intent intent);

    void startVoiceActivityForResult(Activity activity, Intent intent, int requestCode);

    void openVoiceList(Activity activity);

    List<VoiceNoteItem> getVoiceNotes();

    List<Map<String, Object>> getVoiceNoteMaps();

    /**
     * Takes a long id.
     */
    void removeVoiceNote(long noteId);

}
