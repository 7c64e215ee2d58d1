/*
 * Declares sharing a note through a weakly held activity, with toast text, prepare, play and cover
 * flags, a cover path and content, plus a lookup of the note id.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;

import java.lang.ref.WeakReference;

public interface ShareController {
    void shareWithFlags(WeakReference<Activity> activityWeakReference,
                        final String toast, final boolean prepare,
                        final boolean play,
                        final boolean cover, final String coverPath, final String content);

    String getNoteId();
}
