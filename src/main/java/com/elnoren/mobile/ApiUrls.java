package com.elnoren.mobile;

import android.net.Uri;

import com.elnoren.study.account.AccountManager;

/** The addresses of the app's own service (rec.example) that the app opens or calls. */
public final class ApiUrls {
    private static final String BASE = "https://rec.example/";

    private ApiUrls() {
    }

    /** The signed-in user's reading-time page. */
    public static String getReadTimeUrl() {
        return BASE + "readtime";
    }

    /** Collects resources (multipart POST) into the signed-in user's collection. */
    public static String getCollectUrl() {
        return Uri.parse(BASE + "resource/collect").buildUpon()
                .appendQueryParameter("uid", AccountManager.get().getAccount().getUid()).build().toString();
    }

    /** Deletes a resource the user uploaded. */
    public static String getDeleteResourceUrl(String key, String cataid) {
        return Uri.parse(BASE + "resource/delete").buildUpon()
                .appendQueryParameter("key", key).appendQueryParameter("cataid", cataid).build().toString();
    }

    /** Removes a resource from the user's collection. */
    public static String getRemoveCollectUrl(String uid, String key, String cataid) {
        return Uri.parse(BASE + "resource/uncollect").buildUpon().appendQueryParameter("uid", uid)
                .appendQueryParameter("key", key).appendQueryParameter("cataid", cataid).build().toString();
    }

    /** The "me" tab's pages: the learn record, the tools, video meetings, more apps. */
    public static String getLearnRecordUrl() {
        return BASE + "learnrecord";
    }

    public static String getTeachToolUrl() {
        return BASE + "tools/teach";
    }

    public static String getCreateToolUrl() {
        return BASE + "tools/create";
    }

    public static String getCommonToolUrl() {
        return BASE + "tools/common";
    }

    public static String getVideoMeetingUrl() {
        return BASE + "videomeeting";
    }

    public static String getMoreUrl() {
        return BASE + "more";
    }

    /** The user's courses, schedule and purse pages. */
    public static String getCourseUrl() {
        return BASE + "course";
    }

    public static String getScheduleUrl() {
        return BASE + "schedule";
    }

    public static String getPurseUrl() {
        return BASE + "purse";
    }
}
