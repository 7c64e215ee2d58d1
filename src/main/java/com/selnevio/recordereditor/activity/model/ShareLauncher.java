/*
 * Declares a single share entry point, startShare, which takes a weakly held Activity, a title,
 * two URLs, compress, merge and visibility flags, and a listener.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;

import com.selnevio.recordereditor.entity.NoteInfo;

import java.lang.ref.WeakReference;

public interface ShareLauncher extends Callbacks {

    /**
     * Extends ResultCallback, so an implementation of this listener must also supply onSuccess and
     * onError alongside its own lifecycle, progress, result and error-code events.
     */
    interface ShareResultListener<ResultType> extends ResultCallback<ResultType> {
        void onRetry();

        void onFinish(boolean success);

        void onToggle(boolean show);

        void onProgress();

        void onResult(long shareId, String shareResult);

        void onMessage(String message, boolean success);

        void onCode(int errorCode);

        void onCancel();

        void onShow();

        void onDismiss();

        /** The note being edited was loaded. */
        void onLoaded(NoteInfo note);
    }

    void startShare(WeakReference<Activity> activityWR,
                    String shareTitle, boolean compressEnabled,
                    boolean mergeEnabled, boolean isVisible,
                    String targetUrl, String shareUrl,
                    ShareResultListener listener);

    String getNoteId();
}
