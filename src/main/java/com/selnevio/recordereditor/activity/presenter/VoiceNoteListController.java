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
 * Manages a list of voice notes. getVoiceNoteAt gives indexed access to it, and getPlayingIndex
 * is the position of the item being played.
 */
public interface VoiceNoteListController {
    void findLocation(Context context);

    void pickGalleryImages(Activity activity);

    void pickCameraImage(Activity activity);

    void handleNoteIntent(Context context, Intent intent);

    void deleteNote(Context context, String noteId);

    /**
     * local is a boxed Boolean, so callers can pass null.
     */
    void fetchNoteInfo(Context context, String noteId, Boolean local, String noteType);

    void queryNoteInfo(Context context, String classId, String userId);

    void postEditorCommand(String cmd, JSONArray args);

    void uploadFile(String path, String fileType);

    void registerVideoReceiver(Activity activity);

    void startVoiceRecording(Activity activity, RecordListener listener);

    /**
     * Many parameters share the String type, so a swapped argument compiles without error. The
     * order must match exactly.
     */
    void shareNote(Activity activity, String noteId, String title, String content, String authorId, String author, SHARE_MEDIA platform, String shareUrl, String source, String type);

    void requestEditorContent();

    void handleWebMessage(Context context, String label, String text);

    void toggleSourcePanel(View view);

    void toggleFontSettings(View view);

    void unregisterVideoReceiver();

    int getPlayingIndex();

    VoiceNoteItem getVoiceNoteAt(int position);

    void insertPickedResources(Activity activity, Intent intent);

    void handlePickerResult(Activity activity, Intent intent, int requestCode);

    void stopVoiceRecording(Activity activity);

    List<VoiceNoteItem> getVoiceNotes();

    List<Map<String, Object>> getVoiceNoteMaps();

    /**
     * Takes the playback position in ms and marks the item played at that time.
     */
    void markPlayingItem(long playbackPosition);

}
