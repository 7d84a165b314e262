/*
 * Converts px to dp, rounding by +0.5: 301 px at density 2.0 gives 151.
 */
package com.lornelia.tcpx.util;

import android.content.Context;

public class DensityUtil {

    /**
     * 像素(px)转为 dp
     */
    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
