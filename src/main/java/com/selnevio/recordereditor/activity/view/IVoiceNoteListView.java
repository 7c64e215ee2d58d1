/*
 * Shows folders from a JSON array and toggles their loading indicator.
 */
package com.selnevio.recordereditor.activity.view;

import com.alibaba.fastjson.JSONArray;

public interface IVoiceNoteListView {
    void showFolderList(JSONArray folders);

    void showFolderLoading();

    void hideFolderLoading();
}
