package com.selnevio.recordereditor.activity;

import android.app.Activity;

/**
 * The voice-note editor. Holds the ids of the recording notifications for now.
 */
public class RecorderEditorActivity extends Activity {
    /** The recorder service's foreground notification. */
    public static final int NOTIFICATION_ID = 1001;
    /** The notification a drawing-note or plain recording posts while paused. */
    public static final int RECORD_NOTIFICATION_ID = 1002;
}
