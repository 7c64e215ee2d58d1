/*
 * Declares voice-note operations: initializing, showing a voice panel in a given ViewGroup built
 * from JSON content, loading phrases or items of one VoiceNoteItem type, adding a phrase, and
 * starting recording through a weakly held activity and an Intent.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.ref.WeakReference;

public interface VoiceNoteController {
    void initVoiceNote(Context context);

    void showVoicePanel(Context context, ViewGroup layout, JSONObject content);

    void loadPhrases();

    void loadByType(VoiceNoteItem.Type type);

    void startVoiceRecording(WeakReference<Activity> activityWeakReference, Intent intent);

    void addPhrase(String phrase);
}
