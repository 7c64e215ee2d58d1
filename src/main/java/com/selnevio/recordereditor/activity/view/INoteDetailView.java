/*
 * Contract for a note detail screen: the code driving it can show a note, refresh or scroll list
 * items by position, toggle progress, report results and errors, and run tool actions.
 */
package com.selnevio.recordereditor.activity.view;

import android.app.Activity;
import android.view.View;

import com.selnevio.recordereditor.entity.NoteInfo;

/**
 * 记事详情页 view interface
 */
public interface INoteDetailView {

    void showNoteInfo(NoteInfo noteInfo);

    void refreshItem(int position);

    void scrollToItem(int position);

    void hideProgress();

    void refreshItems();

    void showDeleteResult(boolean success, String message);

    void showResult(boolean success, String message);

    void showError(String message);

    void showProgress();

    void drawToolView(View view, DrawType type);

    Activity getActivity();

    /**
     * Chooses which of the three tool actions drawToolView applies to the given view.
     */
    enum DrawType {
        TOGGLE_SOURCE_PAN,
        SHOW_SOFT_KEYBOARD,
        TOGGLE_FONT_SETTING
    }
}
