package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/** The schedule: its page, and the count of its items the user has not seen (kept in the prefs "schedule"). */
public final class ScheduleHelper {
    private static final String KEY_UNREAD = "unreadCount";

    private ScheduleHelper() {
    }

    public static int getUnreadCount(Context context) {
        return prefs(context).getInt(KEY_UNREAD, 0);
    }

    /** Opens the schedule page; its items count as seen from then on. */
    public static void openSchedule(Context context) {
        prefs(context).edit().remove(KEY_UNREAD).apply();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(context.getString(R.string.mine_schedule));
        params.setUrl(ApiUrls.getScheduleUrl());
        ActivityLauncher.start(context, new Intent(context, WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("schedule", Context.MODE_PRIVATE);
    }
}
