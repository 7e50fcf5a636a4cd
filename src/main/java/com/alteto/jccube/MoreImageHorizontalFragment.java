/*
 * Shows a list of images as a swipeable pager of URLs, with a row of dot indicators and a
 * "current/total" text. newInstance packs the arguments, onCreate reads them, and onCreateView
 * builds the adapter over the static views list, fills it from each item's getlUrl() and draws one
 * dot per image. Page changes go from the ViewPager to onPageSelected, which moves the marked dot,
 * updates the text and reports the index to the host activity. The host must implement
 * OnFragmentInteractionListener and also receives taps forwarded from the adapter.
 */
package com.alteto.jccube;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.jccube.Po.ImageItem;
import com.alteto.jccube.adapter.ViewPagerAdapter;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.view.ImageWebView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MoreImageHorizontalFragment extends Fragment implements ViewPager.OnPageChangeListener, ImageWebView.ImageWebViewInterface {
    private static final String ARG_IMAGES = "images";
    private static final String ARG_IMAGE_INDEX = "image_index";
    private ArrayList<ImageItem> imageItems;
    private int index;

    // 图片分页数
    private ImageView[] dots;
    // 当前图片索引
    private int currentIndex;
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private TextView imagePageIndex;
    // 相关引用
    private static List<String> views;			//ViewPager数据源
    private OnFragmentInteractionListener mListener;
    private FinalBitmap fb;

    public MoreImageHorizontalFragment() {
    }

    /**
     * The list is stored in the arguments as a Serializable, so ImageItem must be serializable for
     * the bundle to be saved; index picks the first page shown.
     */
    public static MoreImageHorizontalFragment newInstance(Context context, ArrayList<ImageItem> imageItems, int index) {
        MoreImageHorizontalFragment fragment = new MoreImageHorizontalFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGES, imageItems);
        args.putInt(ARG_IMAGE_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageItems = (ArrayList<ImageItem>) getArguments().getSerializable(ARG_IMAGES);
            index = getArguments().getInt(ARG_IMAGE_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        views = new ArrayList<>();
        View root = inflater.inflate(R.layout.fragment_more_image_horizontal, container, false);
        imagePageIndex = (TextView) root.findViewById(R.id.page_index);

        vp = (ViewPager) root.findViewById(R.id.viewpager);
        vpAdapter = new ViewPagerAdapter(getActivity(), views);
        vpAdapter.setImageInterface(this);
        vpAdapter.setH(true);
        vp.setAdapter(vpAdapter);		//设置viewpger适配器

        // 绑定ViewPager
        vp.setOnPageChangeListener(this);

        fb = FinalBitmap.create(getActivity());

        fillActionImage(root);

        return root;
    }

    private void fillActionImage(View root) {
        // Cleared and refilled in place rather than reassigned, because the adapter holds this
        // same list; notifyDataSetChanged below makes it reload.
        views.clear();
        for (int i = 0; i < imageItems.size(); i++)
            views.add(imageItems.get(i).getlUrl());
        LogUtil.i("index : " + index);
        initDots(imageItems.size(), root);

        vp.setCurrentItem(index);
        vpAdapter.notifyDataSetChanged();
    }

    /**
     * *初始化导航位置
     */
    private void initDots(int count, View root) {
        //获取底部点视图
        LinearLayout ll = (LinearLayout) root.findViewById(R.id.ll);
        // One dot per image, kept so setCurDot can reach them by page position; the disabled state
        // marks the current page.
        dots = new ImageView[count];
        //循环取得小点图片

        ll.removeAllViews();
        for (int i = 0; i < count; i++){
            //实例化小圆点ImageView视图
            ImageView dotsIv = new ImageView(getActivity());
            dotsIv.setPadding(4,4,4,4);
            //设置ImageView高宽
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
            // Only dots after the first get a 4-pixel left margin, so gaps fall strictly between
            // dots.
            if(i != 0)
                params.setMargins(4, 0, 0, 0);
            dotsIv.setLayoutParams(params);
            ll.addView(dotsIv);

            //为当前的小圆点视图设置属性标志
            dotsIv.setTag(i);
            dotsIv.setEnabled(true);

            dotsIv.setScaleType(ImageView.ScaleType.FIT_XY);
            //设置点的背景资源文件
            dotsIv.setImageResource(R.drawable.s_dot);
            //将当前的点放入点集合中
            dots[i] = dotsIv;
        }
        //默认显示第一个点
        currentIndex = 0;
        // With no images no dot is touched and the text reads "1/0".
        if(dots.length > 0)
            dots[currentIndex].setEnabled(false);

        imagePageIndex.setText(currentIndex + 1 + "/" + dots.length);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails at attach time instead of on the first page change.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置当前的引导页
     */
    private void setCurDot(int positon) {
        // Ignores positions outside the list and reselection of the current page. With 5 images,
        // moving from page 0 to 2 disables dots[2], re-enables dots[0] and sets the text to "3/5".
        if (positon < 0 || positon > imageItems.size() - 1 || currentIndex == positon) {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
        this.mListener.imageOfIndex(positon);
        imagePageIndex.setText(currentIndex + 1 + "/" + dots.length);
    }
    @Override
    public void showHorizontalFragment() {
        // A tap reported by the adapter is passed on so the host can toggle its share popup.
        mListener.switchSharePopupWindow();
    }

    @Override
    public void saveImage() {

    }

    @Override
    public void up() {

    }

    @Override
    public void down() {

    }

    /**
     * Callbacks the host activity must implement; onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
        void switchSharePopupWindow();
        void imageOfIndex(int index);
    }

}
