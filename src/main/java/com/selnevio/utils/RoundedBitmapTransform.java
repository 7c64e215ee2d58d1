/*
 * Glide bitmap transformation that redraws an image with rounded corners at its own size. A shader
 * fills a rounded rectangle with the source pixels.
 */
package com.selnevio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedBitmapTransform extends BitmapTransformation {

    /**
     * Static, so each new instance overwrites the radius used by every instance.
     */
    private static float radius = 0f;

    public RoundedBitmapTransform(Context context) {
        this(context, 4);
    }

    public RoundedBitmapTransform(Context context, int radiusDp) {
        super();
        // Converts dp to pixels with the system display density; for example, 4 dp at density 2.0
        // gives an 8 px radius.
        radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                       int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private static Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The pool is asked first for a bitmap of the same size, and a new bitmap is created only
        // when the pool returns null.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {}
}
