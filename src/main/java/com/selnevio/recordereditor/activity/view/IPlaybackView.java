/*
 * Callbacks for a playback panel: show or hide it, reflect play state and duration, then release.
 */
package com.selnevio.recordereditor.activity.view;

public interface IPlaybackView {

    void showPanel();

    void hidePanel();

    void setPlaying(boolean isPlaying);

    void updateDuration(long duration, String playedStart);

    void setPlayStatus(int status);

    void release();

}
