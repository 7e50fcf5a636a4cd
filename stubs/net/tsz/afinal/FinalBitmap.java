/*
 * Small working replacement for afinal's FinalBitmap (afinal is not served by any registry here).
 * The app only obtains the shared instance and hands it to its comment rows, which load their
 * images with Picasso, so this holds nothing.
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

    private static FinalBitmap instance;

    public static synchronized FinalBitmap create(Context ctx) {
        if (instance == null) {
            instance = new FinalBitmap();
        }
        return instance;
    }
}
