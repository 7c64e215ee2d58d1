package com.fanzhou.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.library.network.ServerSetting;

public final class ContextUtils {
    private ContextUtils() {
    }

    /** True for an Activity that is finishing. */
    public static boolean isFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /** Loads the image at the URL into the view (through the server setting), the placeholder until then or on failure. */
    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        Glide.with(context).load(ServerSetting.resolve(url))
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(view);
    }
}
