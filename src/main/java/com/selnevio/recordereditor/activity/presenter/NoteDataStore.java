package com.selnevio.recordereditor.activity.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Loads and saves note data as a fastjson JSONObject. Removal goes by note id.
 */
public interface NoteDataStore {

    JSONObject loadNoteJson(Context context);

    void saveNoteJson(Context context, JSONObject jsonObject);

    void removeNote(String noteId);
}
