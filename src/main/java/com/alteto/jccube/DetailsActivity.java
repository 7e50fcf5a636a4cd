/*
 * Shows one product's detail page. On creation it starts two background requests: one fills
 * relateList with related products, and the other loads the product itself. The product response
 * picks a single-image, multi-image or PDF fragment for the content frame and stores the product
 * in the local database. Up and down detector callbacks step relateIndex through relateList with
 * wraparound and reload through InfoTask. A fling on the bottom panel slides it up or down, and
 * the share buttons stay inactive while it is up. Holding the logo runs dictation whose final text
 * opens a search.
 */
package com.alteto.jccube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.alteto.jccube.Po.ImageItem;
import com.alteto.jccube.database.DatabaseHelper;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.speechutil.JsonParser;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.ScreenUtil;
import com.alteto.jccube.view.SizeConvert;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.j256.ormlite.dao.Dao;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as its own listener for clicks, touches, popup dismissal, ShareSDK results and the
 * interaction callbacks of the three content fragments, so all of these reach the fields below
 * directly.
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener, MoreImageFragment.OnFragmentInteractionListener, SingleImageFragment.OnFragmentInteractionListener, PdfFragment.OnFragmentInteractionListener, PopupWindow.OnDismissListener, PlatformActionListener, View.OnTouchListener {
    /**
     * Receives only the touches that onTouch does not handle itself, which are those on
     * speechLayout, and turns flings into the panel slide.
     */
    private GestureDetectorCompat mDetector; // 触摸事件的手势检测

    private TextView keyText;
    private GifImageView speechAnimImageView;
    // 底部悬浮窗
    private PopupWindow speechPopupWindow;
    private ImageView arrowImage;
    private DatabaseHelper helper;
    private Dao imageItemDao;
    private Dao productDao;
    /**
     * LinkedHashMap keeps the order in which pieces first arrived, so concatenating its values
     * gives them in order; a repeated key replaces its text but keeps its original slot.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();// 用HashMap存储听写结果
    private RelativeLayout speechLayout;
    private TextView speechTitle;
    /**
     * Filled by ProductsTask and never cleared; until that response is handled it stays empty, and
     * the detector callbacks then only finish the fragment's refresh.
     */
    private List<ProductInfo> relateList;
    private String guid;
    /**
     * content_type of the last loaded product ("single", "multiple" or "pdf"); it chooses the
     * fragment, the share image and which fragment the detectors address.
     */
    private String type;
    private String name;

    private RelativeLayout topLayout;
    private ImageView refreshImage;
    private ImageView tipImage;
    private ImageView longTouchImage;
    private ImageView voiceImage;
    /**
     * Step of the top_layout tip walkthrough, advanced on each tap of that layout.
     */
    private int imageIndex;
    /**
     * Position in relateList of the related product last navigated to; InfoTask reads it to name
     * the next product as a hint.
     */
    private int relateIndex;
    /**
     * True from the start of the upward slide until the start of the downward slide; while true,
     * share and shareQzone do nothing.
     */
    private boolean speechMenuShowed;
    private RelativeLayout rootView;
    /**
     * Set when a press on the logo is dragged too far, so later recognizer results are ignored
     * instead of shown or searched.
     */
    private boolean speechCanceled;

    private JSONArray items;
    private boolean fromHistory;
    private SpeechRecognizer mIat;
    /**
     * Press position on the logo, used as the origin for the drag-cancel distance.
     */
    private float downX;
    private float downY;
    /**
     * Image currently selected in the multi-image fragment, reported through imageOfIndex and
     * reset to 0 on every load; share uses it to pick p_url.
     */
    private int index;

    /**
     * Seven volume levels, indexed 0 to 6 by onVolumeChanged.
     */
    private int[] voiceArray = {R.drawable.voice_0, R.drawable.voice_1, R.drawable.voice_2, R.drawable.voice_3, R.drawable.voice_4, R.drawable.voice_5, R.drawable.voice_6};
    /**
     * Product built from the last InfoTask response; its name and description become the share
     * title and text.
     */
    private ProductInfo pinfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        topLayout.setOnClickListener(this);
        refreshImage = (ImageView) findViewById(R.id.refresh_down);
        longTouchImage = (ImageView) findViewById(R.id.long_touch);
        tipImage = (ImageView) findViewById(R.id.tip);
        imageIndex = 0;
        // The walkthrough overlay shows until the user taps through it once, which stores false
        // under show_top.
        boolean showTop = PrefUtil.getBoolean(this, "show_top", true);
        if (showTop) {
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }
        relateList = new ArrayList<>();
        relateIndex = 0;
        speechMenuShowed = false;

        fromHistory = getIntent().getBooleanExtra("from_history", false);
        // Must run before share and shareQzone call ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        helper = DatabaseHelper.getHelper(this);
        // A failure here is only printed; the daos are used later by InfoTask.
        try {
            productDao = helper.getDao(ProductInfo.class);
            imageItemDao = helper.getDao(ImageItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        guid = getIntent().getStringExtra("guid");
        name = getIntent().getStringExtra("name");
        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        ImageView imageView = (ImageView) findViewById(R.id.back_home);
        imageView.setOnClickListener(this);
        keyText = (TextView) findViewById(R.id.key_text);
        keyText.setText(getIntent().getStringExtra("name"));
        LinearLayout layout = (LinearLayout) findViewById(R.id.search_layout);
        layout.setOnClickListener(this);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        // Configured for general dictation in Mandarin Chinese; listening starts and stops in
        // onTouch.
        mIat = SpeechRecognizer.createRecognizer(this, null);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        LinearLayout sLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.speech_pop_view, null);
        voiceImage = (ImageView) sLayout.findViewById(R.id.voice_image);
        // Popup for the speech volume indicator; showSharePop shows it on a press of the logo, and
        // onVolumeChanged updates voiceImage inside it.
        speechPopupWindow = new PopupWindow(sLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        speechPopupWindow.setOnDismissListener(this);
        speechLayout = (RelativeLayout) findViewById(R.id.speech_layout);
        // Both the panel and the logo report to onTouch, which tells them apart by view id.
        speechLayout.setOnTouchListener(this);
        speechTitle = (TextView) findViewById(R.id.speech_title);
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
        speechAnimImageView = (GifImageView) findViewById(R.id.bottom_logo_anim);
        speechAnimImageView.setOnTouchListener(this);
        for (int id : new int[]{R.id.share_weixin, R.id.share_pengyou, R.id.share_qq, R.id.share_kongjian, R.id.share_sina}) {
            findViewById(id).setOnClickListener(this);
        }
        // Related products are requested before the product info; the next-product hint that
        // InfoTask gives the fragment depends on relateList being filled when the info response is
        // handled, otherwise an empty hint is passed.
        ProductsTask productsTask = new ProductsTask(this);
        productsTask.execute();
        InfoTask task = new InfoTask(this);
        task.execute(guid);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("requestCode " + requestCode);
        if (requestCode == 200) {
            getSupportFragmentManager().findFragmentByTag("SingleImageFragment").onActivityResult(requestCode, resultCode, data);
        } else {
            getSupportFragmentManager().findFragmentByTag("MoreImageFragment").onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Dictation callbacks. Partial results update keyText through printResult, and the final one
     * opens SearchActivity with that text.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            LogUtil.i("当前正在说话，音量大小：" + volume);
            LogUtil.i("返回音频数据：" + data.length);
            // Four volume units per image step. For example, volume 13 gives 13 / 4 = 3 and shows
            // voice_3, while 28 or more gives 7 or above, which is past the array, so it is
            // clamped to voice_6.
            int index = volume / 4;
            if (index >= voiceArray.length) {
                voiceImage.setImageResource(voiceArray[6]);
            } else {
                voiceImage.setImageResource(voiceArray[index]);
            }

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            LogUtil.i(results.getResultString());
            // A result arriving after a drag-cancel is ignored; otherwise the accumulated text is
            // shown, and the last result opens a search with it.
            if (!isLast && !speechCanceled) {
                keyText.setText(printResult(results));
            } else if (!speechCanceled) {
                // The final result is not passed through printResult, so the search uses the text
                // from the last partial result shown in keyText.
                Intent intent = new Intent(DetailsActivity.this, SearchActivity.class);
                intent.putExtra("key", keyText.getText().toString());
                startActivity(intent);
            }
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            LogUtil.i("开始说话");
            // Clears the search text so each dictation starts from empty; mIatResults was already
            // cleared on the press.
            keyText.setText("");
        }

        @Override
        public void onError(SpeechError error) {
            // Tips：
            // 错误码：10118(您没有说话)，可能是录音机权限被禁，需要提示用户打开应用的录音权限。
            // 如果使用本地功能（语记）需要提示用户开启语记的录音权限。
            LogUtil.i(error.getPlainDescription(true));
            if (error.getErrorCode() == 10118) {

            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Parses the text of one result piece and stores it under that piece's sn, then rebuilds the
     * full text from all stored pieces in order. For example, pieces with sn 1 "ab" and sn 2 "cd"
     * give "abcd". If a later piece with sn 1 carries "ax", the result becomes "axcd".
     */
    private String printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString yields an empty string when sn is absent. If parsing throws, sn stays null
            // and the piece is stored under the null key, which the map allows.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer.toString();
    }

    /**
     * Shows the speech volume popup centred over rootView and moved 140 px down; outside touches
     * are allowed to dismiss it.
     */
    private void showSharePop() {
        speechPopupWindow.setOutsideTouchable(true);
        speechPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 140);
        speechPopupWindow.update();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res = true;
        if (v.getId() == R.id.bottom_logo_anim) {
            // A press resets the cancel flag, drops the text from any earlier dictation, starts
            // listening, switches to the static logo and shows the popup. Returning true keeps the
            // rest of this gesture coming here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                speechCanceled = false;
                downX = event.getX();
                downY = event.getY();
                mIatResults.clear();
                mIat.startListening(mRecognizerListener);
                speechAnimImageView.setImageResource(R.drawable.logo2);
                showSharePop();
            } else {
                // Releasing or losing the gesture ends recording but still lets the recognizer
                // deliver its final result, which leads to the search.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIat.stopListening();
                    speechAnimImageView.setImageResource(R.drawable.logo_gif);
                    speechPopupWindow.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float endX = event.getX();
                    float endY = event.getY();
                    // Distances are in event pixels. For example, pressing at (100, 200) and
                    // moving to (170, 210) gives dx = 70 > 65, so the recording is cancelled. The
                    // flag keeps the cancel from repeating on later moves.
                    if ((Math.abs(endX - downX) > 65 || Math.abs(endY - downY) > 65) && !speechCanceled) {
                        speechCanceled = true;
                        mIat.stopListening();
                        speechAnimImageView.setImageResource(R.drawable.logo_gif);
                        speechPopupWindow.dismiss();
                    }
                }
                res = false;
            }
        } else {
            // Panel touches go to the gesture detector; because MyGestureListener.onDown returns
            // true, the detector keeps getting the gesture and can report a fling.
            res = mDetector.onTouchEvent(event);
        }


        return res;
    }

    /**
     * Each load replaces the content frame, and the tag lets later code find the fragment by type.
     * commitAllowingStateLoss lets a response that arrives after the state is saved still commit
     * without throwing.
     */
    private void switchToFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.vFrame, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示输入Dialog
     */
    public void showInputDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        InputDialogFragment f = new InputDialogFragment();
        f.show(ft, "input_fragment");
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void imageOfIndex(int index) {
        // Keeps the multi-image fragment's current position so sharing sends the image being
        // viewed.
        this.index = index;
    }

    /**
     * Translates vertical flings on the bottom panel into a 96 dp slide down or up.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
            Log.d(DEBUG_TAG, "onDown: " + event.toString());
            // Returning true here is what lets the detector go on to recognise a fling.
            return true;
        }


        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            Log.d(DEBUG_TAG, "onFling: " + event1.toString() + event2.toString());
            // Positive velocityY means a downward fling. The TranslateAnimation only moves the
            // drawing, so the listeners set the lasting position when it ends.
            if (velocityY > 0) {
                LogUtil.i("向下");
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, SizeConvert.dip2px(DetailsActivity.this, 96));
                animation.setDuration(300);
                animation.setRepeatCount(0);
                animation.setAnimationListener(new MyDownAnimationListener());
                speechLayout.startAnimation(animation);
            } else {
                LogUtil.i("向上");
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -SizeConvert.dip2px(DetailsActivity.this, 96));
                animation.setDuration(300);
                animation.setRepeatCount(0);
                animation.setAnimationListener(new MyUpAnimationListener());
                speechLayout.startAnimation(animation);

            }
            return true;
        }

    }

    /**
     * Moves to the next related product with wraparound and loads it. For example, with 3
     * products, index 2 becomes 3, which is past the end, so it becomes 0. With no related
     * products, it only tells the current fragment to end its refresh.
     */
    @Override
    public void onDetectorUp() {
        if (relateList.size() > 0) {
            relateIndex++;
            if (relateIndex > relateList.size() - 1) {
                relateIndex = 0;
            }
            ProductInfo info = relateList.get(relateIndex);
            InfoTask task = new InfoTask(DetailsActivity.this);
            task.execute(info.getGuid());
        } else if (type.equals("single")) {
            // 没有相关商品，则刷新
            SingleImageFragment fragment = (SingleImageFragment) getSupportFragmentManager().findFragmentByTag("SingleImageFragment");
            fragment.finishRefresh();
        } else if (type.equals("multiple")) {
            MoreImageFragment fragment = (MoreImageFragment) getSupportFragmentManager().findFragmentByTag("MoreImageFragment");
            fragment.finishRefresh();
        }
    }

    /**
     * Moves to the previous related product with wraparound. For example, with 3 products, index 0
     * becomes -1 and then 2. With none, the current fragment's refresh is ended.
     */
    @Override
    public void onDetectorDown() {
        if (relateList.size() > 0) {
            relateIndex--;
            if (relateIndex < 0) {
                relateIndex = relateList.size() - 1;
            }
            ProductInfo info = relateList.get(relateIndex);
            InfoTask task = new InfoTask(DetailsActivity.this);
            task.execute(info.getGuid());
        } else if (type.equals("single")) {
            // 没有相关推荐，则刷新
            SingleImageFragment fragment = (SingleImageFragment) getSupportFragmentManager().findFragmentByTag("SingleImageFragment");
            fragment.finishRefresh();
        } else if (type.equals("multiple")) {
            MoreImageFragment fragment = (MoreImageFragment) getSupportFragmentManager().findFragmentByTag("MoreImageFragment");
            fragment.finishRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                Intent intent = new Intent(DetailsActivity.this, SearchActivity.class);
                startActivity(intent);
                break;

            case R.id.back_home:
                close();
                break;
            case R.id.top_layout:
                // Three-tap walkthrough. The first tap shows the long-touch hint, the second shows
                // the tip, and the third hides the layout and saves show_top as false so it is not
                // shown again.
                switch (imageIndex) {
                    case 0:
                        refreshImage.setVisibility(View.INVISIBLE);
                        longTouchImage.setVisibility(View.VISIBLE);
                        tipImage.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        refreshImage.setVisibility(View.INVISIBLE);
                        longTouchImage.setVisibility(View.INVISIBLE);
                        tipImage.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        topLayout.setVisibility(View.GONE);
                        PrefUtil.putBoolean(this, "show_top", false);

                }
                imageIndex++;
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

        }
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Shares the image of the current product to the named platform, but only while the panel is
     * down. Single and PDF content use the first item's p_url, multi-image content uses the item
     * at index, and any other type keeps "#". The one URL fills every link field. The parameter
     * shadows the field, so the content type is read as this.type.
     */
    private void share(String type) {
        if (!speechMenuShowed) {
            String imageUrl = "#";
            if (this.type.equals("single")) {
                imageUrl = items.getJSONObject(0).getString("p_url");
            } else if (this.type.equals("multiple")) {
                imageUrl = items.getJSONObject(index).getString("p_url");
            } else if (this.type.equals("pdf")) {
                imageUrl = items.getJSONObject(0).getString("p_url");
            }
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setText(pinfo.getDes());
            sp.setTitle(pinfo.getName());
            sp.setSite(pinfo.getDes());
            sp.setTitleUrl(imageUrl); // 标题的超链接
            sp.setUrl(imageUrl);
            sp.setSiteUrl(imageUrl);
            sp.setImageUrl(imageUrl);
            Platform platform = ShareSDK.getPlatform(type);
            // Results come back to onComplete, onError and onCancel, which do nothing.
            platform.setPlatformActionListener(this);
            platform.share(sp);
        }

    }

    /**
     * Same as share but always targets QZone and leaves the plain url field unset.
     */
    private void shareQzone() {
        if (!speechMenuShowed) {
            String imageUrl = "#";
            if (type.equals("single")) {
                imageUrl = items.getJSONObject(0).getString("p_url");
            } else if (type.equals("multiple")) {
                imageUrl = items.getJSONObject(index).getString("p_url");
            } else if (type.equals("pdf")) {
                imageUrl = items.getJSONObject(0).getString("p_url");
            }
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setTitleUrl(imageUrl); // 标题的超链接
            sp.setImageUrl(imageUrl);
            sp.setSiteUrl(imageUrl);
            sp.setText(pinfo.getDes());
            sp.setTitle(pinfo.getName());
            sp.setSite(pinfo.getDes());
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(this); // 设置分享事件回调
            qzone.share(sp);
        }
    }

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
     * Fetches the products related to the current guid and appends each one to relateList, keeping
     * only its guid and name.
     */
    class ProductsTask extends MyAsyncTask {


        public ProductsTask(Context context) {
            super(context, true);
        }

        public ProductsTask(Context context, boolean showProgress) {
            super(context, showProgress, false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // Keeps the server's order, which sets the navigation order for the detector
            // callbacks.
            JSONArray products = resp.getDataJSONArray("products");
            for (int i = 0; i < products.size(); i++) {
                com.alibaba.fastjson.JSONObject json = products.getJSONObject(i);
                ProductInfo pinfo = new ProductInfo();
                pinfo.setGuid(json.getString("guid"));
                pinfo.setName(json.getString("name"));
                relateList.add(pinfo);
            }
        }

        @Override
        protected String doTask(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("guid", guid);
            String url = "http://203.0.113.10/api/v1/products/relates.json";
            Request req = new Request(mContext, map);
            return HttpUtil.postSync(url, req.getParams());
        }
    }

    /**
     * Loads one product by the guid passed to execute, then rebuilds the content fragment for its
     * type.
     */
    class InfoTask extends MyAsyncTask {


        public InfoTask(Context context) {
            super(context, false);
        }

        public InfoTask(Context context, boolean showProgress) {
            super(context, showProgress, false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            ImageItem item = null;
            com.alibaba.fastjson.JSONObject productInfo = resp.getDataJsonObject("product");
            // type, items and the shared page are replaced on each load; sharing and the detector
            // callbacks read whatever was loaded last.
            type = productInfo.getString("content_type");
            items = resp.getDataJSONArray("items");
            // Back to the first image so a share before the fragment reports a position uses item
            // 0.
            index = 0;
            pinfo = new ProductInfo();
            pinfo.setGuid(productInfo.getString("guid"));
            pinfo.setCode("");
            pinfo.setName(productInfo.getString("name"));
            keyText.setText(productInfo.getString("name"));
            pinfo.setCat2("");
            pinfo.setContentType(productInfo.getString("content_type"));
            pinfo.setDes(productInfo.getString("description"));
            // The first item is read for every content type, so the response is expected to hold
            // at least one item.
            com.alibaba.fastjson.JSONObject firstItme = items.getJSONObject(0);
            pinfo.setThumb(firstItme.getString("t_url"));
            try {
                // 先查询，有则先删除
                List<ProductInfo> keyArray = productDao.queryBuilder().where().eq("guid", productInfo.getString("guid")).query();
                for (ProductInfo info : keyArray) {
                    productDao.delete(info);
                }
                productDao.create(pinfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (type.equals("single")) {
                com.alibaba.fastjson.JSONObject imageJson = items.getJSONObject(0);
                item = new ImageItem();
                item.setFormat(imageJson.getString("format"));
                item.setUrl(imageJson.getString("p_url"));
                item.setThumb(imageJson.getString("t_url"));
                item.setlUrl(imageJson.getString("l_url"));
                item.setId(imageJson.getIntValue("id"));

                // 下一个相关推荐的位置
                int tmp = relateIndex + 1;
                if (tmp > relateList.size() - 1) {
                    tmp = 0;
                }
                if (relateList.size() > 0) {
                    ProductInfo nextPinfo = relateList.get(tmp);
                    SingleImageFragment singleImageFragment = SingleImageFragment.newInstance(DetailsActivity.this, item, pinfo, nextPinfo.getName());
                    switchToFragment(singleImageFragment, "SingleImageFragment");
                } else {
                    // 无相关推荐
                    SingleImageFragment singleImageFragment = SingleImageFragment.newInstance(DetailsActivity.this, item, pinfo, "");
                    switchToFragment(singleImageFragment, "SingleImageFragment");
                }

            } else if (type.equals("multiple")) {
                ArrayList<ImageItem> imageItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    com.alibaba.fastjson.JSONObject json = items.getJSONObject(i);
                    item = new ImageItem();
                    item.setFormat(json.getString("format"));
                    item.setUrl(json.getString("p_url"));
                    item.setThumb(json.getString("t_url"));
                    item.setlUrl(json.getString("l_url"));
                    item.setId(json.getIntValue("id"));
                    imageItems.add(item);
                }
                // Same wraparound as the single-image case, used to name the next product.
                int tmp = relateIndex + 1;
                if (tmp > relateList.size() - 1) {
                    tmp = 0;
                }
                if (relateList.size() > 0) {
                    ProductInfo nextPinfo = relateList.get(tmp);
                    MoreImageFragment moreImageFragment = MoreImageFragment.newInstance(DetailsActivity.this, imageItems, pinfo, nextPinfo.getName());
                    switchToFragment(moreImageFragment, "MoreImageFragment");
                } else {
                    MoreImageFragment moreImageFragment = MoreImageFragment.newInstance(DetailsActivity.this, imageItems, pinfo, "");
                    switchToFragment(moreImageFragment, "MoreImageFragment");
                }

            } else if (type.equals("pdf")) {
                // The PDF fragment gets only the item's "url" field.
                com.alibaba.fastjson.JSONObject imageJson = items.getJSONObject(0);
                item = new ImageItem();
                item.setFormat(imageJson.getString("format"));
                item.setUrl(imageJson.getString("p_url"));
                item.setThumb(imageJson.getString("t_url"));
                item.setlUrl(imageJson.getString("l_url"));
                PdfFragment pdfFragment = PdfFragment.newInstance(DetailsActivity.this, imageJson.getString("url"));
                switchToFragment(pdfFragment, "PdfFragment");

            }
        }

        @Override
        protected String doTask(String... params) {
            // The guid comes from the execute argument. The size value from ScreenUtil is sent
            // along with it.
            Map<String, String> map = new HashMap<String, String>();
            map.put("guid", params[0]);
            map.put("size", ScreenUtil.getScreen(DetailsActivity.this));
            String url = "http://203.0.113.10/api/v1/products/info.json";
            Request req = new Request(mContext, map);
            return HttpUtil.postSync(url, req.getParams());
        }
    }

    /**
     * Slide-up result: the panel stays 148 dp tall, 30 dp from the top, with its arrow and title
     * hidden. speechMenuShowed is set as soon as the slide starts.
     */
    private class MyUpAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            speechMenuShowed = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The translation is only drawn, so clearing it and applying new layout params is what
            // keeps the panel at its new place instead of snapping back.
            speechLayout.clearAnimation();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeConvert.dip2px(DetailsActivity.this, 148));
            params.setMargins(0, SizeConvert.dip2px(DetailsActivity.this, 30), 0, 0);
            speechLayout.setLayoutParams(params);
            arrowImage.setVisibility(View.INVISIBLE);
            speechTitle.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Slide-down result: the panel is placed 136 dp from the top with a -94 dp bottom margin, so
     * most of it lies below its parent. The arrow and title show again, and sharing is allowed
     * again from the start of the slide.
     */
    private class MyDownAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            speechMenuShowed = false;

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeConvert.dip2px(DetailsActivity.this, 148));
            speechLayout.clearAnimation();
            params.setMargins(0, SizeConvert.dip2px(DetailsActivity.this, 136), 0, -SizeConvert.dip2px(DetailsActivity.this, 94));
            speechLayout.setLayoutParams(params);
            arrowImage.setVisibility(View.VISIBLE);
            speechTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
