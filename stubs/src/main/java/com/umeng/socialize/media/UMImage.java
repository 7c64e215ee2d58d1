package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for the share SDK's image: a drawable resource used as a shared link's thumbnail. */
public class UMImage {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
