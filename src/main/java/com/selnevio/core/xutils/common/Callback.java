package com.selnevio.core.xutils.common;

/**
 * Callbacks of the HTTP client ({@link com.selnevio.core.xutils.HttpManager}), called on the main thread.
 * {@link d} and {@link g} are the short names of {@link CommonCallback} and {@link ProgressCallback}.
 */
public interface Callback {
    interface CommonCallback<T> extends Callback {
        void onSuccess(T result);

        /** {@code isOnCallback}: the error was thrown by {@link #onSuccess}. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** Adds progress. Short names: {@code b()} = onWaiting, {@code c()} = onStarted, {@code a()} = onFinished. */
    interface ProgressCallback<T> extends CommonCallback<T> {
        void onLoading(long total, long current, boolean isDownloading);

        default void onWaiting() {
            b();
        }

        default void onStarted() {
            c();
        }

        default void onFinished() {
            a();
        }

        default void a() {
        }

        default void b() {
        }

        default void c() {
        }
    }

    /** {@link CommonCallback} under short names: b = onSuccess, a(ex, b) = onError, a(cex) = onCancelled, a() = onFinished. */
    interface d<T> extends CommonCallback<T> {
        void b(T result);

        void a(Throwable ex, boolean isOnCallback);

        void a(CancelledException cex);

        void a();

        default void onSuccess(T result) {
            b(result);
        }

        default void onError(Throwable ex, boolean isOnCallback) {
            a(ex, isOnCallback);
        }

        default void onCancelled(CancelledException cex) {
            a(cex);
        }

        default void onFinished() {
            a();
        }
    }

    /** {@link ProgressCallback} under short names: a(total, current, isDownloading) = onLoading. */
    interface g<T> extends d<T>, ProgressCallback<T> {
        void a(long total, long current, boolean isDownloading);

        void a();

        default void onLoading(long total, long current, boolean isDownloading) {
            a(total, current, isDownloading);
        }

        default void onFinished() {
            a();
        }
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String message) {
            super(message);
        }
    }
}
