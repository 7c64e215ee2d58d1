package com.selnevio.recordereditor.activity.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Loads and saves note data as a fastjson JSONObject. Comments are loaded by key.
 */
public interface NoteDataStore {

    JSONObject loadNoteJson(Context context);

    void saveNoteJson(Context context, JSONObject jsonObject);

    void loadComments(String key);
}
