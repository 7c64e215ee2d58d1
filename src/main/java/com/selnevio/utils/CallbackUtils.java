package com.selnevio.utils;

/**
 * Small callback types shared by the screens.
 */
public class CallbackUtils {
    /** An action with no argument, e.g. a popup's confirm. */
    public interface Callback2 {
        void onAction();
    }
}
