/*
 * Scales handwriting bitmaps to a given size and creates blank ARGB_8888 bitmaps of a given size.
 */
package com.selnevio.core.views.handWriting.character;

import android.graphics.Bitmap;

/**
 * 手写字图片的尺寸工具。
 */
public class BitmapResizer {

    /**
     * 把图片缩放到给定的宽高。
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // Filtering is on, which smooths the scaled pixels.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 给定大小的空白（透明）图片，用作占位。
     */
    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
