package com.elnoren.mobile.group.util;

import android.content.Context;
import android.net.Uri;

import com.fanzhou.util.DisplayUtils;

/** Photos of the photo server come in the size asked for: the header's photo size in pixels of this screen. */
public final class PhotoUrlUtils {
    private PhotoUrlUtils() {
    }

    public static String getPhotoUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("size") != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter("size", String.valueOf(DisplayUtils.dp2px(context, 52))).toString();
    }
}
