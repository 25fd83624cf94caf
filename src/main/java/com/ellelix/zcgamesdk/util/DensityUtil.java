/*
 * Converts dp to whole pixels using the display density.
 */
package com.ellelix.zcgamesdk.util;

import android.content.Context;

/**
 * dp 转 px
 */
public class DensityUtil {

    /**
     * 按全局 Context 的屏幕密度换算
     */
    public static int dip2px(float dpValue) {
        // Needs Util.init to have run, since it uses the stored context.
        return dip2px(Util.getContext(), dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for positive values: 10dp at density 2.75 is 27.5, which
        // becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
