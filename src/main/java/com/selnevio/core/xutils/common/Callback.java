package com.selnevio.core.xutils.common;

/**
 * Callbacks of the HTTP client ({@link com.selnevio.core.xutils.HttpManager}), called on the main thread.
 */
public interface Callback {
    interface CommonCallback<T> extends Callback {
        void onSuccess(T result);

        /** {@code isOnCallback}: the error was thrown by {@link #onSuccess}. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** Adds progress. */
    interface ProgressCallback<T> extends CommonCallback<T> {
        void onLoading(long total, long current, boolean isDownloading);

        default void onWaiting() {
        }

        default void onStarted() {
        }

        default void onFinished() {
        }
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String message) {
            super(message);
        }
    }
}
