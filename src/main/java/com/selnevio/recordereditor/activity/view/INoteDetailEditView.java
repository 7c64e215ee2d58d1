package com.selnevio.recordereditor.activity.view;

/**
 * 记事详情页 view interface
 */
public interface INoteDetailEditView extends INoteDetailView {

    void setContent(String mobileHtml);

    void hideEditor();

    void refreshView();

    /**
     * Updates one integer field, named by key, on the note with the given id.
     */
    void updateNoteField(long noteId, String key, int value);

    void showShareResult(boolean isShared, String shareUrl);

    void onBackPressedEdit();

    void setNoteId(long noteId);

    /**
     * The isAuto flag separates automatic saves from user-triggered ones.
     */
    void showSaveResult(boolean isAuto, String cleanContent, String content);

    void onEditStart();

}
