/*
 * Shows one product image with its comment list, share buttons and controls to save the image or
 * switch to another product. onCreateView builds the list with a header that holds the image
 * WebView, then starts the first CommentsTask; each later scroll to the end of the list loads
 * another page into the same commentList that the adapter reads. Voting goes through up() and
 * UpTask, which share the currentUpComment index, and replies or new comments come back through
 * onActivityResult. Flings, pull-to-refresh and image taps are passed to the host activity through
 * OnFragmentInteractionListener, which onAttach requires.
 */
package com.alteto.jccube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.item.CommentItem;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.SessionManager;
import com.alteto.jccube.utils.TeslaUtil;
import com.alteto.jccube.utils.ToastUtil;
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

/**
 * Listens to its own views, the share SDK callbacks, the per-row comment buttons and the
 * pull-to-refresh list, so all of these events land in this one instance.
 */
public class SingleImageFragment extends Fragment   implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        PlatformActionListener, CommentItem.ItemBtnOnClickListener, PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
    private static final String ARG_IMAGE_URL = "image_url";
    private static final String ARG_PRODUCT_INFO = "product_info";
    private static final String ARG_NEXT_PRODUCT_NAME = "next_product_name";
    /**
     * Only the one-argument newInstance reads or sets this, so every caller of that overload
     * shares one fragment.
     */
    private static SingleImageFragment instance;
    /**
     * Fixed once, when the class loads: the external storage root if it is mounted at that moment,
     * otherwise a fixed path.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/jccube";

    private ImageItem imageItem;
    private ProductInfo info;
    private CommentAdapter commentAdapter;
    private List<Comment> commentList;
    private View header;
    private WebView imageWebview;
    /**
     * The last comment page asked for; it starts at 0 in onCreateView, so the first request asks
     * for page 1.
     */
    private int page;
    private TextView totalCount;
    private String nextProductName;

    private PullToRefreshListView commentListView;

    /**
     * Creates the shared instance on first call and returns that same object afterwards; the
     * context is not used and no arguments are set.
     */
    public static SingleImageFragment newInstance(Context activity) {
        if(instance == null){
            instance = new SingleImageFragment();
        }
        return instance;
    }

    /**
     * Index in commentList of the comment being voted on, handed from up() to UpTask.onPreExecute.
     */
    private int currentUpComment;

    /**
     * Stores the item, product info and next product name as arguments so they are restored with
     * the fragment and read back in onCreate.
     */
    public static SingleImageFragment newInstance(Context context, ImageItem imageItem, ProductInfo info, String nextProductName) {
        SingleImageFragment fragment = new SingleImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IMAGE_URL, imageItem);
        args.putSerializable(ARG_PRODUCT_INFO, info);
        args.putString(ARG_NEXT_PRODUCT_NAME, nextProductName);
        fragment.setArguments(args);
        return fragment;
    }

    public SingleImageFragment() {
    }

    /**
     * Reads back what newInstance stored; with no arguments the fields stay null, and onCreateView
     * then fails when it reads imageItem.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageItem = (ImageItem) getArguments().getSerializable(ARG_IMAGE_URL);
            info = (ProductInfo) getArguments().getSerializable(ARG_PRODUCT_INFO);
            nextProductName = getArguments().getString(ARG_NEXT_PRODUCT_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_image, container, false);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.input_comment);
        layout.setOnClickListener(this);

        commentListView = (PullToRefreshListView) view.findViewById(R.id.comment_list);
        // Colour 0 is fully transparent, so list rows show no highlight when pressed.
        commentListView.getRefreshableView().setSelector(new ColorDrawable(0));
        commentListView.setOnRefreshListener(this);
        commentListView.setOnLastItemVisibleListener(this);
        commentListView.setRefreshingLabel("");
        // An empty next product name gives a fixed message on every pull label; otherwise each
        // label ends with that name, because a finished pull asks the host to switch products
        // through onRefresh.
        if ("".equals(nextProductName)) {
            commentListView.getLoadingLayoutProxy().setRefreshingLabel("没有相关信息");
            commentListView.getLoadingLayoutProxy().setPullLabel("没有相关信息");
            commentListView.getLoadingLayoutProxy().setReleaseLabel("没有相关信息");
        } else {
            commentListView.getLoadingLayoutProxy().setRefreshingLabel("松开切换至:" + nextProductName);
            commentListView.getLoadingLayoutProxy().setPullLabel("松开切换至:" + nextProductName);
            commentListView.getLoadingLayoutProxy().setReleaseLabel("松开切换至:" + nextProductName);
        }
        commentAdapter = new CommentAdapter(getActivity());
        commentList = new ArrayList<>();
        commentAdapter.setComments(commentList);
        commentAdapter.setListener(this);
        page = 0;

        // The header holds the image and share buttons and scrolls with the comments as the list's
        // first row.
        header = inflater.inflate(R.layout.single_image_header, null);

        ImageView shareWeixin = (ImageView) header.findViewById(R.id.share_weixin);
        shareWeixin.setOnClickListener(this);
        ImageView sharePengyou = (ImageView) header.findViewById(R.id.share_pengyou);
        sharePengyou.setOnClickListener(this);
        ImageView shareSina = (ImageView) header.findViewById(R.id.share_sina);
        shareSina.setOnClickListener(this);
        ImageView shareQq = (ImageView) header.findViewById(R.id.share_qq);
        shareQq.setOnClickListener(this);
        ImageView shareKongjian = (ImageView) header.findViewById(R.id.share_kongjian);
        shareKongjian.setOnClickListener(this);
        totalCount = (TextView) header.findViewById(R.id.total_count);
        // The header is added before setAdapter because older ListView versions refuse
        // addHeaderView once an adapter is set.
        commentListView.getRefreshableView().addHeaderView(header);
        commentListView.setAdapter(commentAdapter);


        // The image lives in a WebView, which is what lets onLongClick and onLongPress save it
        // from the WebView's drawing cache.
        imageWebview = (WebView) header.findViewById(R.id.image_webview);
        WebSettings settings = imageWebview.getSettings();

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // 屏幕宽度（像素）
        int pxWidth = metric.widthPixels;

        // KitKat 4.4以上版本使用
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above the image is wrapped in a small HTML page so its width can be
            // fixed; wide viewport and overview mode fit that page to the screen.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

            // With no network only a toast is shown and the WebView stays empty, and nothing here
            // retries later.
            if (TeslaUtil.isNetworkAvailable(getActivity())) {
                String htmlData = "<html>\n" +
                        "<body>\n" +
                        "<div style=\"text-align: center; vertical-align: center\">\n" +
                        "    <img width=\"" + pxWidth * 0.9 + "\" src=\"%s\" " +
                        "        alt=\"tut\"/>\n" +
                        "</div>\n" +
                        "</body>\n" +
                        "\n" +
                        "</html>";
                // The template has a single %s, filled with the image URL; the width is a double,
                // so a 1080-pixel screen gives width "972.0".
                String data = String.format(htmlData, imageItem.getUrl());
                imageWebview.loadData(data, "text/html", "utf-8");
            } else {
                ToastUtil.show(getActivity(), "网络不可用！");
            }
        } else {
            // Below API 19 the image URL is loaded as it is, with no width set.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            if (TeslaUtil.isNetworkAvailable(getActivity())) {
                imageWebview.loadUrl(imageItem.getUrl());
            } else {
                ToastUtil.show(getActivity(), "网络不可用！");
            }
        }

        // These settings are applied after the load call above has been made.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        Button btn = (Button) view.findViewById(R.id.image_btn);
        btn.setOnTouchListener(this);
        // The detector must exist before the first touch, because onTouch passes every event on
        // the image button to it.
        mDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());
        // Loads the first comment page without a progress dialog.
        CommentsTask task = new CommentsTask(getActivity());
        task.execute();
        return view;
    }

    /**
     * Fetches one page of comments for this image and appends them to commentList.
     */
    class CommentsTask extends MyAsyncTask {
        public CommentsTask(Context context) {
            super(context, false);
        }

        public CommentsTask(Context context, boolean showProgress) {
            super(context, showProgress, false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // New comments go to the end of the list, so pages show in the order they were loaded;
            // a repeated page adds its comments a second time.
            JSONArray comments = resp.getDataJSONArray("comments");
            for (int i = 0; i < comments.size(); i++) {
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

                // The adapter was given this same list object in onCreateView, so adding here and
                // then calling notifyDataSetChanged is enough to show the rows.
                commentList.add(comment);
            }
            commentAdapter.notifyDataSetChanged();

            // The header shows the server's total count, not the number of comments loaded so far.
            int count = resp.getDataInt("count");
            totalCount.setText("共" + count + "条评论");
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed load gives its page back, so the next load asks for it again.
            if (!isSuccess()) {
                page--;
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doTask(String... params) {
            // The page counter is shared by every run of this task. It advances once per request
            // and goes back in onPostExecute if the request fails.
            page++;
            Map<String, String> map = new HashMap<>();

            // Comments are asked for by this image's id, with a fixed commentable type.
            map.put("cmtable_id", "" + imageItem.getId());
            map.put("cmtable_type", "chart");
            map.put("page", "" + page);

            Request req = new Request(mContext, map);
            LogUtil.i(req.toString());
            return HttpUtil.postSync("http://203.0.113.1/api/v1/comments/list.json", req.getParams());
        }
    }


    /**
     * Share results come back here for every platform set up in share() and shareQzone(); a
     * success is only logged.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        LogUtil.i("onComplete");
    }

    /**
     * A failed share is logged with its exception, and the user sees nothing.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        LogUtil.e(throwable.getMessage(), throwable);
    }

    /**
     * A cancelled share is ignored.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * Called by a comment row; position is an index into commentList.
     */
    @Override
    public void up(int position) {
        SessionManager sessionManager = SessionManager.getInstance(getActivity());
        if (sessionManager.isLogin()) {
            // A comment already marked as voted is skipped with no message, so each comment can be
            // voted on at most once from this screen.
            if (!commentList.get(position).isVoted()) {
                UpTask task = new UpTask(getActivity());
                // UpTask takes the comment at this index when it starts, so it must be set before
                // the task runs.
                currentUpComment = position;
                task.execute(commentList.get(position).getId());
            }
        } else {
            // A user who is not logged in is sent to login, and the vote is not kept for later.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Opens the comment editor as a reply: the extra named image_id carries the comment's id, and
     * the comment author's nickname goes in to_nickname.
     */
    @Override
    public void reply(int position) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("is_reply", true);
        intent.putExtra("image_id", "" + commentList.get(position).getId());
        intent.putExtra("to_nickname", commentList.get(position).getFromNickname());
        LogUtil.i("" + imageItem.getId());
        // The request goes through the activity, with the same request code 200 that onClick uses
        // for a new comment.
        getActivity().startActivityForResult(intent, 200);
    }

    /**
     * Sends an up-vote for one comment and, on success, updates that comment in place.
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
            comment = commentList.get(currentUpComment);
        }

        /**
         * The update uses the Comment object taken in onPreExecute, so it still applies if other
         * comments were added ahead of it in the meantime.
         */
        @Override
        protected void onBizSuccess(Response resp) {
            // Only return code "S00000" updates the comment. votes.score becomes the comment's new
            // total, and the comment is marked as voted so up() skips it afterwards.
            if (resp.getRtnCode().equals("S00000")) {
                JSONObject json = resp.getDataJsonObject("votes");
                comment.setVotes(json.getIntValue("score"));
                comment.setVoted(true);
                commentAdapter.notifyDataSetChanged();
                ToastUtil.show(getActivity(), "点赞成功！");
            }
        }

        /**
         * params[0] is the comment id passed to execute by up(); the vote and votable type codes
         * are fixed values.
         */
        @Override
        protected String doTask(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("votable_type", "2");
            map.put("votable_id", params[0]);
            map.put("vote_type", "1");
            return HttpUtil.postSync("http://203.0.113.1/api/v1/votes/up.json", new Request(mContext, map).getParams());
        }
    }

    /* this method saves a bitmap to a file */
    private void saveFile(Bitmap bm, String fileName) throws IOException {

        // The folder and the file are created if missing; a file with the same name is
        // overwritten.
        File folder = new File(SAVE_REAL_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File myCaptureFile = new File(SAVE_REAL_PATH, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        // JPEG at quality 80; the stream is closed in finally, so a failed write still releases
        // the file, and the IOException goes to the caller.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }

        // The media scan broadcast is sent only after the file is closed, so the gallery picks up
        // the finished image.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        getActivity().sendBroadcast(intent);
        ToastUtil.show(getActivity(), "成功保存到相册！");
    }

    /**
     * Passes a URI to the host through the interaction listener, and does nothing while the
     * fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; any other context throws here, so
     * later callbacks can use mListener without checking it.
     */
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

    /**
     * Cleared on detach so the fragment holds no reference to its old activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * One handler for every registered view, chosen by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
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
            // A new top-level comment on this image; the result is a new Comment returned through
            // onActivityResult.
            case R.id.input_comment:
                intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("is_reply", false);
                intent.putExtra("image_id", "" + imageItem.getId());
                LogUtil.i("" + imageItem.getId());
                getActivity().startActivityForResult(intent, 200);
                break;
            // Both ids open the landscape detail screen with the same extras that onSingleTapUp
            // sends.
            case R.id.image_webview:
            case R.id.image_btn:
                Intent hIntent = new Intent(getActivity(), DetailsHorizontalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "single");
                bundle.putSerializable("image_url", imageItem);
                bundle.putSerializable("product_info", info);

                hIntent.putExtras(bundle);
                getActivity().startActivity(hIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Only the result code is checked, so any request that returns RESULT_OK is treated as a new
     * comment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Comment comment = (Comment) data.getSerializableExtra("comment");
                // A new comment goes to the top of the list, ahead of the loaded pages, and page
                // is left as it is.
                commentList.add(0, comment);
                commentAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private GestureDetectorCompat mDetector;

    /**
     * Returning the detector's result lets the detector consume the button's touches, since onDown
     * always returns true.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return mDetector.onTouchEvent(motionEvent);
    }

    /**
     * Shares the image URL to the platform named by type, with the product name as title and its
     * description as text and site; the outcome is reported to onComplete, onError or onCancel.
     */
    private void share(String type) {

        String imageUrl = imageItem.getUrl();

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
        platform.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        platform.share(sp);
    }

    /**
     * Same as share() for QZone, except that no plain URL is set.
     */
    private void shareQzone() {
        String imageUrl = imageItem.getUrl();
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
     * Copies the WebView's drawing cache into a new bitmap, then saves it under a file name made
     * from the current time.
     */
    @Override
    public boolean onLongClick(View v) {
        imageWebview.buildDrawingCache();
        // The bitmap is taken from the cache before destroyDrawingCache runs, so the saved image
        // outlives the cache.
        Bitmap image = Bitmap.createBitmap(imageWebview.getDrawingCache());
        imageWebview.destroyDrawingCache();
        // The name is precise to the second, so two saves within one second write to the same
        // file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String t = format.format(new Date());
        try {
            saveFile(image, t + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show(getActivity(), "保存失败！");
        }

        return true;
    }

    /**
     * A finished pull on the list asks the host to switch products, the same request an upward
     * fling sends; the spinner keeps turning until finishRefresh is called.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        mListener.onDetectorUp();
    }

    /**
     * Each time the last row becomes visible another task loads the next page, with no check for a
     * task already running or for the last page.
     */
    @Override
    public void onLastItemVisible() {
        CommentsTask task = new CommentsTask(getActivity());
        task.execute();
    }

    /**
     * Redraws the comments and ends the pull-to-refresh state started by onRefresh.
     */
    public void finishRefresh() {
        commentAdapter.notifyDataSetChanged();
        commentListView.onRefreshComplete();

    }

    /**
     * Turns touches on the image button into taps, flings and long presses.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
            Log.d(DEBUG_TAG, "onDown: " + event.toString());
            return true;
        }

        /**
         * Only flings that are more vertical than horizontal count: for example, vx=200 and
         * vy=-900 is a vertical fling with negative vy, which sends onDetectorUp.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            Log.d(DEBUG_TAG, "onFling: " + event1.toString() + event2.toString());

            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                // A positive vy means the finger moved down the screen, which maps to
                // onDetectorDown.
                if (velocityY > 0) {
                    mListener.onDetectorDown();
                } else {
                    mListener.onDetectorUp();
                }
            }

            return true;
        }

        /**
         * A tap opens the landscape detail screen, in the same way the click cases in onClick do.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Intent hIntent = new Intent(getActivity(), DetailsHorizontalActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "single");
            bundle.putSerializable("image_url", imageItem);
            bundle.putSerializable("product_info", info);
            hIntent.putExtras(bundle);
            getActivity().startActivity(hIntent);

            return false;
        }

        /**
         * Saves the image the same way onLongClick does, with the same time-based name and the
         * same toasts.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            imageWebview.buildDrawingCache();
            Bitmap image = Bitmap.createBitmap(imageWebview.getDrawingCache());
            imageWebview.destroyDrawingCache();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String t = format.format(new Date());
            try {
                saveFile(image, t + ".jpg");
            } catch (IOException ioe) {
                ioe.printStackTrace();
                ToastUtil.show(getActivity(), "保存失败！");
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        public void onFragmentInteraction(Uri uri);

        /**
         * Sent by an upward fling and by a finished pull-to-refresh.
         */
        public void onDetectorUp();

        /**
         * Sent by a downward fling.
         */
        public void onDetectorDown();
    }

    /**
     * Set in onAttach and cleared in onDetach; the fling and refresh callbacks use it without
     * checking it.
     */
    private OnFragmentInteractionListener mListener;
}
