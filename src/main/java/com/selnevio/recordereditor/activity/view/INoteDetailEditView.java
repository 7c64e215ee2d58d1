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

    void showCleanupResult(boolean success, String message);

    void onBackPressedEdit();

    void setProgressPercent(long percent);

    /**
     * ready: the audio is a local file at path and can play; otherwise it is first downloaded from url.
     */
    void showAudioState(boolean ready, String path, String url);

    void onPausedForAttachment();

}
