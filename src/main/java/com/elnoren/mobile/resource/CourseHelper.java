package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public final class CourseHelper {
    private CourseHelper() {
    }

    /** Opens the user's courses (the course page in the web viewer) on the given tab. */
    public static void openCourse(Activity activity, int tab) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(activity.getString(R.string.mine_course));
        params.setUrl(ApiUrls.getCourseUrl() + "?tab=" + tab);
        activity.startActivity(new Intent(activity, WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }
}
