/*
 * Measures every child, then runs the same row walk twice: onMeasure counts the height the rows
 * need, and onLayout places the children within the width. The container takes the full width
 * offered, and its height is the rows' height limited by the parent's spec.
 */
package com.alteto.jccube.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, 8dp apart, starting a new row when one is full.
 */
public class ItemContainer extends ViewGroup {

    private final int spacing;

    public ItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = SizeConvert.dip2px(context, 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Walks the rows, laying the children out when asked, and returns the height they take.
     */
    private int place(int width, boolean layout) {
        int x = spacing, y = spacing, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A child that would cross the right edge starts a new row, unless it is first in its
            // row, which stays even if too wide. E.g. with width 300, spacing 8 and children 100
            // wide, the first two sit at x 8 and 116, and the third would need 224 + 100 + 8 = 332
            // > 300, so it starts the next row.
            if (x > spacing && x + w + spacing > width) {
                x = spacing;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + spacing;
    }
}
