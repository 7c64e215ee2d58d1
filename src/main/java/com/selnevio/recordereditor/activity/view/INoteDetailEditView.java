package com.selnevio.recordereditor.activity.view;

/**
 * 记事详情页 view interface
 */
public interface INoteDetailEditView extends INoteDetailView {

    void setContent(String duration);

    void hideEditor();

    void refreshView();

    /**
     * A playback progress tick: the position in ms, the same position as text, and the percent played.
     */
    void updateNoteField(long position, String time, int percent);

    void showShareResult(boolean isShared, String shareUrl);

    void onBackPressedEdit();

    void setProgressPercent(long percent);

    /**
     * The isAuto flag separates automatic saves from user-triggered ones.
     */
    void showSaveResult(boolean isAuto, String cleanContent, String content);

    void onEditStart();

}
