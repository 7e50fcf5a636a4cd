/*
 * Row view that shows one ProductInfo as a single line of text; initView must run once the child
 * views exist and before fillView.
 */
package com.alteto.jccube.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.jccube.R;
import com.alteto.jccube.database.ProductInfo;

public class ProductItem extends LinearLayout {

    private TextView title;

    public ProductItem(Context context) {
        super(context);

    }

    public ProductItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ProductItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @SuppressLint("NewApi")
    public ProductItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public void initView() {
        title = (TextView) this.findViewById(R.id.title);
    }

    /**
     * Joins code and name with one space, e.g. code A12 and name Bolt give "A12 Bolt"; product
     * must not be null.
     */
    public void fillView(ProductInfo product) {
        title.setText(product.getCode() + " " + product.getName() );
    }
}
