/*
 * Picks the image size name from the display width in pixels: 1080 or more gives lg, 720 to 1079
 * gives md, anything narrower gives sm; e.g. 750 gives md.
 */
package com.alteto.jccube.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * The image size that fits the screen's width, as the server names it: sm, md or lg.
     */
    public static String getScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.widthPixels >= 1080) {
            return "lg";
        }
        return dm.widthPixels >= 720 ? "md" : "sm";
    }
}
