/*
 * Wraps a WebView that loads a small HTML page around one image and passes every touch through a
 * gesture detector before the WebView's own handling, turning the gestures into calls on an
 * optional ImageWebViewInterface. When no interface is set, gestures are not reported.
 */
package com.alteto.jccube.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Shows one image and reports its gestures: a tap, a long press, and vertical flings (down or
 * up).
 */
public class ImageWebView extends WebView {

    private final GestureDetectorCompat detector;
    private ImageWebViewInterface imageInterface;

    public ImageWebView(Context context) {
        this(context, null);
    }

    public ImageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetectorCompat(context, new GestureListener());
        // A wide view port with overview mode scales the page to the view's width, so the image
        // starts fully visible.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
    }

    public void setImageWebViewInterface(ImageWebViewInterface imageInterface) {
        this.imageInterface = imageInterface;
    }

    /**
     * Shows the image alone, centred, as wide as the view or, with fitHeight, as high as it.
     */
    public void loadImage(String url, boolean fitHeight) {
        String size = fitHeight ? "height:100%" : "width:100%";
        // loadData gives the page no base url, so the image url must be absolute.
        loadData("<html><body style=\"margin:0;height:100%;text-align:center\"><img style=\"" + size
                + "\" src=\"" + url + "\"/></body></html>", "text/html", "utf-8");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches; the event still reaches WebView, so scrolling and zoom keep
        // working.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to report taps, long presses and
            // flings for the same gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (imageInterface != null) {
                imageInterface.showHorizontalFragment();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (imageInterface != null) {
                imageInterface.saveImage();
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only flings more vertical than horizontal; horizontal ones turn the pager's pages.
            if (imageInterface != null && Math.abs(velocityX) < Math.abs(velocityY)) {
                // Positive y velocity means the finger moved down the screen; e.g. velocityX 200
                // and velocityY -900 gives up().
                if (velocityY > 0) {
                    imageInterface.down();
                } else {
                    imageInterface.up();
                }
            }
            return true;
        }
    }

    public interface ImageWebViewInterface {
        void showHorizontalFragment();

        void saveImage();

        void up();

        void down();
    }
}
