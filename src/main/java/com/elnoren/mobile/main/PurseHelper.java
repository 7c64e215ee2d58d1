/*
 * Opens the purse URL from ApiUrls in WebAppViewerActivity, passed as the "webViewerParams" extra
 * with no title. It starts from the caller's activity, so unlike AccountHost it adds no NEW_TASK
 * flag.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public final class PurseHelper {
    private PurseHelper() {
    }

    /** Opens the user's purse (its page in the web viewer). */
    public static void openPurse(Activity activity) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPurseUrl());
        activity.startActivity(new Intent(activity, WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }
}
