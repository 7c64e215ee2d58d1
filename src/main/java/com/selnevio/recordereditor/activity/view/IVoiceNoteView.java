package com.selnevio.recordereditor.activity.view;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

public interface IVoiceNoteView {
    void refreshList();

    void addNoteItem(VoiceNoteItem item);

    void showMessage(String message);

    /**
     * The action string tells the implementation how to read the accompanying json payload.
     */
    void onResultReceived(String action, JSONObject json);

    void showPhrases(List<PhraseBean> phrases);

    void setRefreshing(boolean isRefreshing);

    void showEmptyView();

    void setTitle(String title);
}
