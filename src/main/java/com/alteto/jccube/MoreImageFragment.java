/*
 * Shows a product's images in a swipeable pager inside the header of a pull-to-refresh comment
 * list, with page dots, an "n/total" counter, share buttons and an entry point for writing
 * comments. newInstance stores the arguments, onCreate reads them back, onCreateView builds the
 * views, and onViewCreated starts the first comment load for image 0. Swiping to another image
 * resets paging, clears the list and reloads comments for that image; reaching the list's end
 * loads the next page; pulling the list hands control to the host through onDetectorUp. The host
 * activity must implement OnFragmentInteractionListener, and currentIndex, page and commentList
 * are shared between UI callbacks and the async tasks.
 */
package com.alteto.jccube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.jccube.Po.Comment;
import com.alteto.jccube.Po.ImageItem;
import com.alteto.jccube.adapter.CommentAdapter;
import com.alteto.jccube.adapter.ViewPagerAdapter;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.item.CommentItem;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.SessionManager;
import com.alteto.jccube.utils.ToastUtil;
import com.alteto.jccube.view.ImageWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreImageFragment extends Fragment implements ViewPager.OnPageChangeListener,
        ImageWebView.ImageWebViewInterface, View.OnClickListener, CommentItem.ItemBtnOnClickListener
        , PlatformActionListener, PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_IMAGES = "images";
    private static final String ARG_PRODUCT_INFO = "product_info";
    private static final String ARG_NEXT_PRODUCT_NAME = "next_product_name";

    /**
     * Chosen once when the class loads: the external storage root when it is mounted, otherwise a
     * fixed path.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment
            .getExternalStorageDirectory().getAbsolutePath()
            : "/mnt/sdcard";//保存到SD卡

    /**
     * Folder that saveFile creates on demand and writes saved JPEGs into.
     */
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/jccube";//保存的确切位置

    /**
     * Name used in the pull labels; only an exact empty string switches them to the no-information
     * text.
     */
    private String nextProductName;

    private OnFragmentInteractionListener mListener;

    /**
     * Source for the pager URLs, the dots, the shared URL and the comment target id, all indexed
     * by currentIndex.
     */
    private ArrayList<ImageItem> imageItems;
    private ProductInfo info;

    /**
     * Position of the image being shown. setCurDot keeps it in step with the pager, initDots
     * resets it to 0, and each CommentsTask captures it when created.
     */
    private int currentIndex;
    /**
     * Last comment page requested for the current image. doTask increments it before sending, so
     * the first request after a reset to 0 asks for page 1.
     */
    private int page;
    private ViewPagerAdapter vpAdapter;
    private ViewPager vp;
    /**
     * Static, so one list is shared by every instance of this fragment; onCreateView replaces it,
     * and the same object is handed to ViewPagerAdapter.
     */
    private static List<String> views;

    /**
     * One indicator per image; the dot that is disabled marks the current image.
     */
    private ImageView[] dots;


    private PullToRefreshListView commentListView;
    private CommentAdapter commentAdapter;
    /**
     * Backing list given to CommentAdapter, so every change must be followed by
     * notifyDataSetChanged. Server pages are appended and a freshly written comment is inserted at
     * index 0.
     */
    private List<Comment> commentList;

    private View header;
    private TextView totalCount;

    /**
     * Shows the 1-based position, e.g. "2/5" when currentIndex is 1 of five images.
     */
    private TextView imagePageIndex;

    public MoreImageFragment() {
        // Required empty public constructor
    }

    private GestureDetectorCompat mDetector;

    /**
     * Packs the images, product info and next product name into the arguments so they are restored
     * if the fragment is recreated; the list and info must be Serializable.
     */
    public static MoreImageFragment newInstance(Context context, ArrayList<ImageItem> imageItems, ProductInfo info, String nextProductName) {
        MoreImageFragment fragment = new MoreImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGES, imageItems);
        args.putSerializable(ARG_PRODUCT_INFO, info);
        args.putString(ARG_NEXT_PRODUCT_NAME, nextProductName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        if (getArguments() != null) {
            imageItems = (ArrayList<ImageItem>) getArguments().getSerializable(ARG_IMAGES);
            info = (ProductInfo) getArguments().getSerializable(ARG_PRODUCT_INFO);
            nextProductName = getArguments().getString(ARG_NEXT_PRODUCT_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new list on every view creation; the adapter created further down receives this same
        // object, so fillActionImage's clear and add calls reach it.
        views = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_more_image, container, false);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.input_comment);
        layout.setOnClickListener(this);

        commentList = new ArrayList<>();
        commentListView = (PullToRefreshListView) view.findViewById(R.id.comment_list);
        // Color 0 is fully transparent, so tapped rows show no highlight.
        commentListView.getRefreshableView().setSelector(new ColorDrawable(0));
        commentListView.setOnRefreshListener(this);
        commentListView.setOnLastItemVisibleListener(this);

        LogUtil.i("nextProductName "+nextProductName);
        // Comparing from the literal side means a null name does not throw here.
        if("" . equals(nextProductName)){
            commentListView.getLoadingLayoutProxy().setRefreshingLabel("没有相关信息");
            commentListView.getLoadingLayoutProxy().setPullLabel("没有相关信息");
            commentListView.getLoadingLayoutProxy().setReleaseLabel("没有相关信息");
        }else{
            // All three states show the same hint because releasing the pull switches to the next
            // product through onRefresh.
            commentListView.getLoadingLayoutProxy().setRefreshingLabel("松开切换至:"+nextProductName);
            commentListView.getLoadingLayoutProxy().setPullLabel("松开切换至:"+nextProductName);
            commentListView.getLoadingLayoutProxy().setReleaseLabel("松开切换至:"+nextProductName);
        }
        // A null drawable removes the loading icon from the header.
        commentListView.getLoadingLayoutProxy().setLoadingDrawable(null);

        // Inflated with no parent because it becomes a list header, so the pager scrolls together
        // with the comments.
        header = inflater.inflate(R.layout.more_image_header, null);

        imagePageIndex = (TextView) header.findViewById(R.id.page_index);

        // Added before setAdapter, which older ListView versions require for header views.
        commentListView.getRefreshableView().addHeaderView(header);

        commentAdapter = new CommentAdapter(getActivity());
        commentAdapter.setComments(commentList);
        commentAdapter.setListener(this);
        commentListView.setAdapter(commentAdapter);

        ImageView shareWeixinView = (ImageView) header.findViewById(R.id.share_weixin);
        shareWeixinView.setOnClickListener(this);
        ImageView sharePengyouView = (ImageView) header.findViewById(R.id.share_pengyou);
        sharePengyouView.setOnClickListener(this);
        ImageView shareSinaView = (ImageView) header.findViewById(R.id.share_sina);
        shareSinaView.setOnClickListener(this);
        ImageView shareQqView = (ImageView) header.findViewById(R.id.share_qq);
        shareQqView.setOnClickListener(this);
        ImageView shareKongjianView = (ImageView) header.findViewById(R.id.share_kongjian);
        shareKongjianView.setOnClickListener(this);

        totalCount = (TextView) header.findViewById(R.id.total_count);

        vp = (ViewPager) header.findViewById(R.id.viewpager);
        vpAdapter = new ViewPagerAdapter(getActivity(), views);
        // Image pages report gestures, save requests and full-screen requests back through this
        // fragment's ImageWebViewInterface methods.
        vpAdapter.setImageInterface(this);
        vpAdapter.setH(false);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);

        // Must run after vpAdapter and header exist, because it notifies the adapter and builds
        // the dots inside the header.
        fillActionImage(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Started once the view exists because the task's success path updates totalCount and the
        // adapter.
        CommentsTask task = new CommentsTask(getActivity());
        task.execute();
    }

    /**
     * Copies the URLs in order so pager position i always shows imageItems[i]; with three items
     * the pager gets three pages, three dots and the counter "1/3".
     */
    private void fillActionImage(View v) {
        views.clear();
        for (int i = 0; i < imageItems.size(); i++) {
            views.add(imageItems.get(i).getUrl());
        }
        vpAdapter.notifyDataSetChanged();
        initDots(imageItems.size(), v);
    }


    @Override
    public void showHorizontalFragment() {
        Intent hIntent = new Intent(getActivity(), DetailsHorizontalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "multiple");
        bundle.putSerializable("images", this.imageItems);
        bundle.putSerializable("product_info", info);

        LogUtil.i("currentIndex : " + currentIndex);
        bundle.putInt("index", currentIndex);
        hIntent.putExtras(bundle);
        startActivity(hIntent);
    }

    @Override
    public void saveImage() {
        // Relies on each pager page being a RelativeLayout tagged with its position and holding
        // the WebView as its first child.
        RelativeLayout layout = (RelativeLayout) this.vp.findViewWithTag(currentIndex);
        WebView webView = (WebView) layout.getChildAt(0);
        webView.buildDrawingCache();
        // The bitmap is copied before the drawing cache is destroyed, so it stays usable after the
        // cache is released.
        Bitmap image = Bitmap.createBitmap(webView.getDrawingCache());
        webView.destroyDrawingCache();

        // The file name is the current time down to the second, so saves in different seconds
        // never share a name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String str = formatter.format(new Date());
        try {
            saveFile(image, str + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show(getActivity(), "保存失败！");
        }
    }

    @Override
    public void up() {
        mListener.onDetectorUp();
    }

    @Override
    public void down() {
        mListener.onDetectorDown();
    }

    /**
     * Builds one 16x16 dot per image, adds a 4px left margin to every dot but the first, and tags
     * each with its index. It then resets currentIndex to 0 and marks the first dot, if there is
     * one, as current.
     */
    private void initDots(int len, View view) {
        LinearLayout ll = (LinearLayout) header.findViewById(R.id.ll);

        dots = new ImageView[len];
        ll.removeAllViews();
        for (int i = 0; i < len; i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setPadding(4, 4, 4, 4);
            // Sizes and margins here are raw pixels, not density-independent units.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16,
                    16);
            if (i != 0)
                lp.setMargins(4, 0, 0, 0);
            dot.setLayoutParams(lp);
            ll.addView(dot);
            dot.setTag(i);
            dot.setEnabled(true);
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            dot.setImageResource(R.drawable.s_dot);
            dots[i] = dot;
        }
        currentIndex = 0;
        if (dots.length > 0) {
            dots[currentIndex].setEnabled(false);
        }

        // Shows the counter for the reset position, e.g. "1/4" for four images.
        imagePageIndex.setText((currentIndex + 1) + "/" + dots.length);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Cleared so the fragment stops referring to the activity once detached.
        mListener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);

        page = 0;
        commentList.clear();
        commentAdapter.notifyDataSetChanged();
        CommentsTask task = new CommentsTask(getActivity());
        task.execute();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Ignores out-of-range positions and the current one. Moving from 0 to 2 disables dots[2],
     * re-enables dots[0], reports 2 to the host and shows "3/" followed by the dot count.
     */
    private void setCurDot(int currentIndex) {
        if (currentIndex < 0 || currentIndex > imageItems.size() - 1
                || this.currentIndex == currentIndex)
            return;
        dots[currentIndex].setEnabled(false);
        dots[this.currentIndex].setEnabled(true);
        this.currentIndex = currentIndex;
        mListener.imageOfIndex(currentIndex);

        imagePageIndex.setText((currentIndex + 1) + "/" + dots.length);
    }

    @Override
    public void onClick(View v) {
        // The input_comment case opens CommentActivity for a new comment on the current image. It
        // starts from the activity, so the result reaches this fragment's onActivityResult only if
        // the host forwards it.
        switch (v.getId()) {
            case R.id.search_layout:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.share_weixin:
                share(Wechat.NAME);
                break;
            case R.id.share_pengyou:
                share(WechatMoments.NAME);
                break;
            case R.id.share_qq:
                share(QQ.NAME);
                break;
            case R.id.share_kongjian:
                shareQzone();
                break;
            case R.id.share_sina:
                share(SinaWeibo.NAME);
                break;
            case R.id.input_comment:
                intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("is_reply", false);
                intent.putExtra("image_id", "" + imageItems.get(currentIndex).getId());
                LogUtil.i("" + imageItems.get(currentIndex).getId());
                getActivity().startActivityForResult(intent, 300);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Comment comment = (Comment) data.getSerializableExtra("comment");
                commentList.add(0, comment);
                commentAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shares the current image's URL as an image, with the product name as the title and its
     * description as the text. The outcome is reported to this fragment's PlatformActionListener
     * methods.
     */
    private void share(String type) {
        String imageUrl = imageItems.get(currentIndex).getUrl();

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(info.getDes());
        sp.setTitle(info.getName());
        sp.setSite(info.getDes());
        sp.setTitleUrl(imageUrl);
        sp.setUrl(imageUrl);
        sp.setSiteUrl(imageUrl);
        sp.setImageUrl(imageUrl);

        Platform platform = ShareSDK.getPlatform(type);
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * Same content as share, sent to QZone, but without calling setUrl.
     */
    private void shareQzone() {
        String imageUrl = imageItems.get(currentIndex).getUrl();

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setTitleUrl(imageUrl);
        sp.setImageUrl(imageUrl);
        sp.setSiteUrl(imageUrl);
        sp.setText(info.getDes());
        sp.setTitle(info.getName());
        sp.setSite(info.getDes());

        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(this);

        qzone.share(sp);
    }

    /**
     * The share callbacks are empty, so a share's outcome is not shown to the user.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    /**
     * Creates the folder and the file if needed, writes the bitmap as a JPEG at quality 80, and
     * closes the stream in finally even if compressing throws. It then broadcasts a media-scan
     * request so the gallery lists the new file.
     */
    private void saveFile(Bitmap bm, String fileName) throws IOException {
        File folder = new File(SAVE_REAL_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File myCaptureFile = new File(SAVE_REAL_PATH, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        getActivity().sendBroadcast(intent);
        ToastUtil.show(getActivity(), "成功保存到相册！");
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        mListener.onDetectorUp();
    }

    @Override
    public void onLastItemVisible() {
        CommentsTask task = new CommentsTask(getActivity());
        task.execute();
    }

    @Override
    public void up(int position) {
        SessionManager sessionManager = SessionManager.getInstance(getActivity());
        if(sessionManager.isLogin()){
            if(!commentList.get(position).isVoted()){
                UpTask task = new UpTask(getActivity());
                currentUpPosition = position;
                task.execute(commentList.get(position).getId());
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void reply(int position) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("is_reply", true);
        intent.putExtra("image_id", "" + commentList.get(position).getId());
        intent.putExtra("to_nickname", commentList.get(position).getFromNickname());
        getActivity().startActivityForResult(intent, 300);
    }

    /**
     * Public so the host can redraw the list and end the pull-to-refresh animation.
     */
    public void finishRefresh(){
        commentAdapter.notifyDataSetChanged();
        commentListView.onRefreshComplete();
    }

    /**
     * Contract the host activity must fulfil: it receives URIs, swipe or pull signals, and each
     * newly selected image index.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);

        public void onDetectorUp();

        public void onDetectorDown();

        public void imageOfIndex(int index);
    }

    /**
     * Written by up(int) just before an UpTask starts, and read only in that task's onPreExecute.
     */
    private int currentUpPosition;

    /**
     * Posts an up-vote for the comment id passed to execute.
     */
    class UpTask extends MyAsyncTask {
        // The comment voted on, taken when the task starts: the list may change before the reply.
        private Comment comment;

        public UpTask(Context context) {
            super(context, false);
        }

        public UpTask(Context context, boolean showProgress) {
            super(context, showProgress, false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            comment = commentList.get(currentUpPosition);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // Only an exact match of the return code updates the comment.
            if (resp.getRtnCode().equals("S00000")) {
                JSONObject json = resp.getDataJsonObject("votes");
                // The total comes from the server's score rather than from adding one locally.
                comment.setVotes(json.getIntValue("score"));
                comment.setVoted(true);
                commentAdapter.notifyDataSetChanged();
                ToastUtil.show(getActivity(), "点赞成功！");
            }
        }

        @Override
        protected String doTask(String... strings) {
            Map<String, String> map = new HashMap<>();
            map.put("votable_type", "2");
            map.put("votable_id", strings[0]);
            map.put("vote_type", "1");
            return HttpUtil.postSync("http://203.0.113.62/api/v1/votes/up.json", new Request(mContext, map).getParams());
        }
    }

    /**
     * Loads one page of comments for the image captured at creation and appends them to the list.
     */
    class CommentsTask extends MyAsyncTask {
        // The image whose comments this task loads; they are dropped if another image is shown by
        // the time they come back.
        private final int index = currentIndex;

        public CommentsTask(Context context) {
            super(context, false);
        }

        public CommentsTask(Context context, boolean showProgress) {
            super(context, showProgress, false);
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed load gives its page back, so the next load asks for it again.
            if (!isSuccess() && index == currentIndex) {
                page--;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // For example, if a load starts for image 1 and the user swipes to image 2 before it
            // returns, the image 1 comments are discarded.
            if (index != currentIndex) {
                return;
            }
            JSONArray comments = resp.getDataJSONArray("comments");
            // Appended in server order, so page 2 follows page 1 in the list.
            for(int i = 0; i < comments.size(); i++){
                JSONObject json = comments.getJSONObject(i);
                Comment comment = new Comment();
                comment.setId(json.getString("id"));
                comment.setUserAvatar(json.getString("avatar"));
                comment.setFromNickname(json.getString("nickname"));
                comment.setToNickname(json.getString("to_nickname"));
                comment.setContent(json.getString("content"));
                comment.setMine(json.getBoolean("mine"));
                comment.setTime(json.getString("time"));
                comment.setVotes(json.getIntValue("votes"));
                comment.setVoted(json.getBoolean("voted"));
                comment.setStick(json.getBoolean("stick"));
                commentList.add(comment);
            }
            commentAdapter.notifyDataSetChanged();

            // The total is the server's count for the image, not the number of rows loaded so far.
            int count = resp.getDataInt("count");
            totalCount.setText("共"+count+"条评论");
        }

        @Override
        protected String doTask(String... strings) {
            // Runs before the request is built, so after a reset the counter goes from 0 to 1 and
            // page 1 is requested.
            page++;
            Map<String, String> map = new HashMap<>();
            // Uses the captured index rather than currentIndex, so the request always matches the
            // image this task was created for.
            map.put("cmtable_id", "" + imageItems.get(index).getId());
            map.put("cmtable_type", "chart");
            map.put("page", "" + page);
            Request req = new Request(mContext, map);
            LogUtil.i(req.toString());
            return HttpUtil.postSync("http://203.0.113.62/api/v1/comments/list.json", req.getParams());
        }
    }
}
