package com.selnevio.recordereditor.activity.view;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

public interface IVoiceNoteView {
    void showProgress();

    void addNoteItem(VoiceNoteItem item);

    void showPhraseSaved(String message);

    /**
     * Shows a comment template: its name and its content (the phrase groups to build tags from).
     */
    void showTemplate(String templateName, JSONObject content);

    void showPhrases(List<PhraseBean> phrases);

    void setViewMode(boolean viewMode);

    void hideProgress();

    void showError(String message);
}
