/*
 * Declares the model operations of the quick-phrase screen: loading its Intent state, fetching and
 * adding phrases, and creating a new item of a given type. Each operation reports through a
 * Callbacks.ResultCallback.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.Intent;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.ref.WeakReference;

public interface PhraseModel {
    void loadPhrases(Callbacks.ResultCallback callback);

    void createItem(VoiceNoteItem.Type type, Callbacks.ResultCallback callback);

    void load(WeakReference<Activity> context, Intent intent, Callbacks.ResultCallback callback);

    void addPhrase(String phrase, Callbacks.ResultCallback callback);
}
