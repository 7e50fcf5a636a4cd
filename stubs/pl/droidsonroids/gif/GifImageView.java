/*
 * Plain stand-in for android-gif-drawable's GifImageView: the served library needs a native GIF
 * decoder that has no build for this host, so here it is an ImageView that shows the first frame
 * (the app's logo images are still pictures).
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
