/*
 * Returns the screen width in pixels from the system display metrics, with static calls only.
 */
package com.selnevio.core.xutils.common.util;

import android.content.res.Resources;

/**
 * 屏幕尺寸工具。
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * 屏幕宽度（像素）。
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
