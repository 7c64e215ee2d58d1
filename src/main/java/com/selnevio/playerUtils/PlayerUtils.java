package com.selnevio.playerUtils;

/** The player's state (MediaPlayerService.getStatus). */
public class PlayerUtils {
    public enum Status {
        /** No audio loaded yet, or loading failed. */
        IDLE,
        /** Loaded, not started. */
        PREPARED,
        PLAYING,
        /** Paused, or played to its end. */
        PAUSED
    }
}
