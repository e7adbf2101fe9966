/*
 * Converts dp to pixels by display density with rounding: 3dp at density 1.5 gives 4.5 + 0.5, so
 * 5.
 */
package com.eltelix.twolearnonedo.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

}
