package com.selnevio.recordereditor.callback;

/** Events of MediaPlayerService for the screen that plays a note (the player presenter passes them to its view). */
public interface PlaybackCallback {
    /** A progress tick while playing: position in ms, the position as "HH:mm:ss", percent of the duration. */
    void updateNoteField(long position, String time, int percent);

    /** The audio is loaded: its duration as "HH:mm:ss". */
    void setContent(String duration);

    /** Played to the end. */
    void onBackPressedEdit();

    /** The state changed (started, paused, failed to load). */
    void refreshView();
}
