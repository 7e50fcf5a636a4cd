/*
 * Builds each page on demand in instantiateItem and drops it in destroyItem, so only the pages the
 * ViewPager keeps alive hold a WebView. The interface and the h flag are read when a page is
 * built, so they must be set before the pager first asks for pages; later changes reach only pages
 * built afterwards.
 */
package com.alteto.jccube.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alteto.jccube.view.ImageWebView;

import java.util.List;

/**
 * One page per image url: a RelativeLayout whose first child is an ImageWebView showing the
 * image, fitted to the page's width, or to its height in the horizontal viewer (setH(true)). Each
 * page is tagged with its position.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * The list reference is stored as given; getCount reads its size live, so changing the list
     * needs notifyDataSetChanged.
     */
    private final List<String> urls;
    private ImageWebView.ImageWebViewInterface imageInterface;
    private boolean h;

    public ViewPagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    public void setImageInterface(ImageWebView.ImageWebViewInterface imageInterface) {
        this.imageInterface = imageInterface;
    }

    public void setH(boolean h) {
        this.h = h;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout page = new RelativeLayout(context);
        page.setTag(position);
        ImageWebView webView = new ImageWebView(context);
        webView.setImageWebViewInterface(imageInterface);
        webView.loadImage(urls.get(position), h);
        page.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
