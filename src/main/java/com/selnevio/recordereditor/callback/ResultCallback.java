package com.selnevio.recordereditor.callback;

/**
 * The result of a NoteRepository call. The repository reports failures through {@link #onFailure}; callers
 * implement either it or {@link #onError} (same message).
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    default void onFailure(String msg) {
        onError(msg);
    }

    default void onError(String msg) {
    }
}
