/*
 * Feeds a list from the products given to setProducts, inflating and initialising a ProductItem
 * row once and then refilling recycled rows with the product at each position. setProducts does
 * not notify the list, so callers call notifyDataSetChanged afterwards.
 */
package com.alteto.jccube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.jccube.R;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.item.ProductItem;

import java.util.List;

/**
 * Lists products as ProductItem rows.
 */
public class ProductAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<ProductInfo> products;

    public ProductAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setProducts(List<ProductInfo> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        // Returns 0 until a list is set, so the list can first show empty.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductItem item = (ProductItem) convertView;
        if (item == null) {
            item = (ProductItem) inflater.inflate(R.layout.item_product, parent, false);
            item.initView();
        }
        item.fillView(products.get(position));
        return item;
    }
}
