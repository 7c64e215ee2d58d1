/*
 * Creates, posts and cancels the app's notifications through the system NotificationManager, using
 * channels on Android O and above. buildNotification posts a plain non-clearable notification and
 * returns it. showRecordingNotification posts a silent recording notification without vibration
 * that opens a PendingIntent given by the caller. cancelNotification removes one notification by
 * id. The manager field is fetched again from the given context on each call.
 */
package com.selnevio.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;

public class NotificationHelper {

    private static NotificationHelper instance;
    private NotificationManager notificationManager;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public Notification buildNotification(Context context, String message, String extra, int id) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        // Channels exist only from O onward; here each id gets its own low-importance channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "elnoren_recoard" + id,
                    "acme_record",
                    NotificationManager.IMPORTANCE_LOW
            );
            // Creating a channel that already exists updates at most its name and description, so
            // changed importance or sound settings do not reach an existing channel.
            notificationManager.createNotificationChannel(channel);

            notification = new Notification.Builder(context)
                    .setTicker(message)
                    .setChannelId("elnoren_recoard" + id)
                    .setContentTitle(message)
                    .setContentText(extra)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
        } else {
            Notification.Builder remoteBuilder = new Notification.Builder(context)
                    .setTicker(message)
                    .setSmallIcon(R.drawable.ic_launcher);

            remoteBuilder.setOngoing(true);

            notification = remoteBuilder
                    .setContentTitle(message)
                    .setContentText(extra)
                    .build();
        }

        // This assignment replaces the whole flags field, so FLAG_NO_CLEAR is the only flag left,
        // including on the pre-O path that set ongoing.
        notification.flags = Notification.FLAG_NO_CLEAR;

        notificationManager.notify(id, notification);

        return notification;
    }

    public void dismiss(String message) {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void showRecordingNotification(Context context, String title, String description, int id, boolean ongoing, int flags, PendingIntent pendingIntent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From O onward, both the channel and the posted id use
        // RecorderEditorActivity.RECORD_NOTIFICATION_ID; id, ongoing and flags only shape the
        // pre-O branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "elnoren_recoard" + RecorderEditorActivity.RECORD_NOTIFICATION_ID,
                    "acme_record",
                    NotificationManager.IMPORTANCE_HIGH
            );
            // Secret visibility keeps the notification off the lock screen. The channel has high
            // importance but its sound, vibration and lights are turned off.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setDescription(context.getString(R.string.meeting_recording_in));
            channel.setName(context.getString(R.string.meeting_recording_in));
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context,
                    "elnoren_recoard" + RecorderEditorActivity.RECORD_NOTIFICATION_ID
            );
            builder.setContentTitle(title);
            builder.setContentText(description);
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(8);
            builder.setAutoCancel(true);
            builder.setShowWhen(true);
            builder.setSmallIcon(R.drawable.ic_launcher);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // Posting under the same id replaces an earlier recording notification instead of
            // adding a second one.
            notificationManagerCompat.notify(RecorderEditorActivity.RECORD_NOTIFICATION_ID, builder.build());
        } else {
            Notification.Builder remoteBuilder = new Notification.Builder(context)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.ic_launcher);

            remoteBuilder.setOngoing(ongoing);

            remoteBuilder.setDefaults(8);

            remoteBuilder.setVibrate(null);
            remoteBuilder.setVibrate(new long[]{0});
            remoteBuilder.setSound(null);

            // Before O, the description is set as sub text, not as content text.
            Notification notification = remoteBuilder
                    .setContentTitle(title)
                    .setSubText(description)
                    .setContentIntent(pendingIntent)
                    .build();

            // The caller's flags replace all flags from the builder, including the ongoing flag
            // set above.
            notification.flags = flags;

            notificationManager.notify(id, notification);
        }
    }

    public void cancelNotification(Context context, int id) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
