/*
 * Converts between a crop window's width, height and aspect ratio, where ratio is width over
 * height; for example, height 200 at ratio 1.5 gives width 300, and width 300 at ratio 1.5 gives
 * height 200.
 */
package com.selnevio.core.views.CropImage.util;

/**
 * 剪裁窗口的宽高比计算，比例 = 宽 / 高。
 */
public class CropMath {

    public static float calculateAspectRatio(float left, float top, float right, float bottom) {
        return (right - left) / (bottom - top);
    }

    public static float calculateWidth(float height, float targetAspectRatio) {
        return height * targetAspectRatio;
    }

    public static float calculateHeight(float width, float targetAspectRatio) {
        return width / targetAspectRatio;
    }
}
