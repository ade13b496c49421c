/*
 * Reads display metrics from a context's resources.
 */
package com.telnonor.gridding.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Util {

    /**
     * @brief 获取屏幕尺寸信息。
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * @brief 将 px 值换算为 dip 值。
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Dividing by density converts px to dp, and adding 0.5 before the int cast rounds a
        // positive value to nearest: 100 px at density 3 gives 33.83, so 33.
        return (int) (pxValue / scale + 0.5f);
    }
}
