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
}
