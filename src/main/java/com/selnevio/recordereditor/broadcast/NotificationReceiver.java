package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selnevio.recordereditor.activity.RecorderEditorActivity;

/**
 * Registered in the manifest, it reopens the recorder editor when the recording notification or
 * the float view is tapped. Registered by the recorder service with a callback, it reports an IM
 * message or a phone call.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_IS_RECORDING = "com.elnoren.lubo.is_recording";
    public static final String ACTION_MESSAGE = "com.elnoren.SEND_WX_BROADCAST";

    private final NotificationCallback callback;

    public NotificationReceiver() {
        this(null);
    }

    public NotificationReceiver(NotificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_IS_RECORDING.equals(action)) {
            Intent editor = new Intent(context, RecorderEditorActivity.class);
            editor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            editor.putExtra("noteId", intent.getStringExtra("noteId"));
            editor.putExtra("needRestore", intent.getBooleanExtra("needRestore", false));
            editor.putExtra("classId", intent.getStringExtra("classId"));
            editor.putExtra("personId", intent.getStringExtra("personId"));
            context.startActivity(editor);
        } else if (callback != null && ACTION_MESSAGE.equals(action)) {
            callback.onMessageNotified();
        } else if (callback != null && TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            callback.onCallNotified();
        }
    }

    public interface NotificationCallback {
        void onMessageNotified();

        void onCallNotified();
    }
}
