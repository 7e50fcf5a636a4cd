/*
 * Converts dp to whole pixels using the display density, rounding to the nearest pixel.
 */
package com.alteto.jccube.view;

import android.content.Context;

public class SizeConvert {

    public static int dip2px(Context context, float dp) {
        // For example, 72 dp at density 2.0 gives 144.5, which the cast truncates to 144.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
