/*
 * A RelativeLayout that turns its own size changes into keyboard show/hide events for the one
 * registered listener. The platform calls onSizeChanged after each layout, and the listener set
 * through the setter is the only state that callback reads.
 */
package com.alteto.jccube.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its listener when the soft keyboard shows (KEYBOARD_STATE_SHOW, -3) or hides
 * (KEYBOARD_STATE_HIDE, -2), seen as the layout's height shrinking or growing at the same width.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    private OnKeyboardStateChangedListener listener;

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh > 0 skips the first layout, where the old size is 0, and equal widths rule out
        // rotation. For example, a height going from 1920 to 1100 at a fixed width reports SHOW.
        if (listener != null && oldh > 0 && w == oldw && h != oldh) {
            listener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
    }

    public interface OnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}
