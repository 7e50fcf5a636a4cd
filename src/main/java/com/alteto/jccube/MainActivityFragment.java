/*
 * Home screen fragment that fetches remote settings and a product count, shows a hot-content web
 * page, and runs press-and-hold voice search. On view creation a settings request stores the hint,
 * help and H5 values in preferences and the session, then loads the H5 page into the WebView. Link
 * URLs from that page are split into query parameters and routed to a details or web-view screen.
 * Holding the bottom logo starts the recognizer and a volume popup, and partial results are joined
 * in mIatResults and shown in the search field. Releasing sends the final text to the search
 * screen, unless a drag of more than 45 pixels cancelled the press.
 */
package com.alteto.jccube;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alteto.jccube.database.DatabaseHelper;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.speechutil.JsonParser;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.SessionManager;
import com.alteto.jccube.view.SizeConvert;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 首页界面
 */
public class MainActivityFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {

    /**
     * Filled by newInstance so every caller gets the same fragment object.
     */
    private static MainActivityFragment instance = null;

    private DatabaseHelper helper;
    private Dao<ProductInfo, Integer> productDao;
    private List<ProductInfo> historys;
    private List<ProductInfo> productList;
    private FinalBitmap fb;
    /**
     * Width of one of four equal columns, worked out once in onCreateView from the screen width.
     */
    private int childWidth;

    private PopupWindow speechPopupWindow;
    private TextView keyEdit;

    private TextView count;
    private WebView hotWebView;
    private LinearLayout rootView;
    private ImageView voiceImage;
    private GifImageView speechAnimImageView;

    private SpeechRecognizer mIat;
    /**
     * Set when the finger drags away during a press; the recognizer listener checks it to throw
     * away results and skip opening search.
     */
    private boolean speechCanceled;
    /**
     * Touch-down position that move distances are measured from to detect a cancelling drag.
     */
    private float downX, downY;
    /**
     * Keyed by each result's sn value; insertion order is kept so joining the values rebuilds the
     * phrase in spoken order; cleared at every new press.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();

    /**
     * Volume-level icons picked by volume / 4, with louder input clamped to the last one.
     */
    private int[] voiceArray = new int[]{R.drawable.voice_0,R.drawable.voice_1,R.drawable.voice_2,
            R.drawable.voice_3,R.drawable.voice_4,R.drawable.voice_5,R.drawable.voice_6};

    /**
     * Later calls return the cached instance and ignore the context argument.
     */
    public static MainActivityFragment newInstance(Context context) {
        if (instance == null)
            instance = new MainActivityFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If getDao throws, the SQLException is only printed and productDao stays null.
        helper = DatabaseHelper.getHelper(getActivity());
        try {
            productDao = helper.getDao(ProductInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        final View view = inflater.inflate(R.layout.fragment_main, container, false);

        count = (TextView) view.findViewById(R.id.count);
        rootView = (LinearLayout) view.findViewById(R.id.root_view);
        hotWebView = (WebView) view.findViewById(R.id.hot_webview);
        // Makes the hot page fit the screen width and lets its scripts run.
        WebSettings setting = hotWebView.getSettings();
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        // Navigation goes through webViewClient, which turns page links into activity launches.
        hotWebView.setWebViewClient(webViewClient);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.search_layout);
        layout.setOnClickListener(this);

        // 初始化语音识别SpeechRecognizer对象,第二个参数：本地识别时传InitListener
        mIat = SpeechRecognizer.createRecognizer(getActivity(), null);
        // Set once here and reused by every listening session started in onTouch.
        mIat.setParameter("domain", "iat");
        // 设置语音输入语言，zh_cn为简体中文
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");

        //底部图标
        speechAnimImageView = (GifImageView) view.findViewById(R.id.bottom_logo_anim);
        // A touch listener rather than a click listener, so pressing and releasing can start and
        // stop recording.
        speechAnimImageView.setOnTouchListener(this);

        keyEdit = (TextView) view.findViewById(R.id.key_edit);
        // Shows a hint cached by an earlier settings fetch; otherwise the layout text stays until
        // SettingsTask returns.
        SessionManager sessionManager = SessionManager.getInstance(getActivity());
        if (sessionManager.getTip() != null)
            keyEdit.setText(sessionManager.getTip());

        // Inflated without a parent because the popup window hosts it; it is shown centred over
        // rootView by showSharePop.
        LinearLayout sLayout = (LinearLayout) inflater.inflate(R.layout.speech_pop_view, null);
        voiceImage = (ImageView) sLayout.findViewById(R.id.voice_image);
        //设置其宽高为自适应的
        speechPopupWindow = new PopupWindow(sLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        speechPopupWindow.setOnDismissListener(this);

        int countOfRow = 4, margin = SizeConvert.dip2px(getActivity(), 24);
        // 获得屏幕尺寸
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // Example: 1080 px wide with a 72 px margin (24 dp at density 3) gives (1080 - 72 * 5) / 4
        // = 180 px.
        childWidth = (width - margin * (countOfRow + 1)) / countOfRow;

        // Settings are fetched on every view creation; on success the hint is refreshed and the H5
        // page is loaded.
        SettingsTask task = new SettingsTask(getActivity());
        task.execute();
        return view;
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no '?', indexOf returns -1, so the substring starts at 0 and the whole URL is
            // parsed as the query; "x?to=info&guid=7" gives {to=info, guid=7}.
            int idx = url.indexOf("?");
            String sub = url.substring(idx + 1, url.length());
            String[] subArray = sub.split("&");
            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < subArray.length; i++) {
                String str = subArray[i];
                String[] strArray = str.split("=");
                // Pairs with no value, such as "a=", are dropped; in "a=b=c" only "b" is kept.
                if (strArray.length > 1)
                    map.put(strArray[0], strArray[1]);
            }
            // Only URLs with a "to" parameter open a screen: "info" opens details for the guid,
            // and any other value opens the full URL in WebViewActivity.
            if (map.containsKey("to")) {
                if ("info".equals(map.get("to"))) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("guid", map.get("guid"));
                    intent.putExtra("name", "");
                    intent.putExtra("from_history", false);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
            LogUtil.i(url + " " + sub);
            // Returning true stops the WebView from loading the URL itself, whether or not a
            // screen was launched.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Same parsing and routing as shouldOverrideUrlLoading, run for every page start,
            // including the H5 page loaded by SettingsTask.
            super.onPageStarted(view, url, favicon);
            int idx = url.indexOf("?");
            String sub = url.substring(idx + 1, url.length());
            String[] subArray = sub.split("&");
            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < subArray.length; i++) {
                String str = subArray[i];
                String[] strArray = str.split("=");
                if (strArray.length > 1)
                    map.put(strArray[0], strArray[1]);
            }
            if (map.containsKey("to")) {
                if ("info".equals(map.get("to"))) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("guid", map.get("guid"));
                    intent.putExtra("name", "");
                    intent.putExtra("from_history", false);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
            LogUtil.i(url + " " + sub);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    private void showSharePop() {
        // Outside touches are enabled before showing; the popup sits 140 px below the centre of
        // rootView.
        speechPopupWindow.setOutsideTouchable(true);
        speechPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 140);
        speechPopupWindow.update();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The count is requested once the activity exists; its success handler fills the count
        // text.
        ProductCountTask task = new ProductCountTask(getActivity());
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment returns and replaces leftover voice text with the hint, or
        // with the fixed prompt when no hint is cached.
        SessionManager sessionManager = SessionManager.getInstance(getActivity());
        if (sessionManager.getTip() != null)
            keyEdit.setText(sessionManager.getTip());
        else
            keyEdit.setText("请输入股票/数据/代码/简拼");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // An empty key opens search with no preset query, unlike the voice path, which
                // passes the recognized text.
                intent.putExtra("key", "");
                getActivity().startActivity(intent);
                break;
            case R.id.delete_image:
                try {
                    // Clears the whole history table with raw SQL; a failure is only printed.
                    productDao.executeRaw("delete from tb_product_history");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    class SettingsTask extends MyAsyncTask {

        public SettingsTask(Context context) {
            super(context, false);
        }

        public SettingsTask(Context context, boolean showProgressDialog) {
            super(context, showProgressDialog, false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // Reads the "search" object; tip, help and h5 go to preferences, where h5 is stored
            // under "H5", and to the in-memory session.
            com.alibaba.fastjson.JSONObject data = resp.getDataJsonObject("search");
            PrefUtil.putString(getActivity(), "tip", data.getString("tip"));
            PrefUtil.putString(getActivity(), "help", data.getString("help"));
            PrefUtil.putString(getActivity(), "H5", data.getString("h5"));

            SessionManager sessionManager = SessionManager.getInstance(getActivity());
            sessionManager.setTip(data.getString("tip"));
            // The new hint is shown right away instead of waiting for onResume.
            keyEdit.setText(sessionManager.getTip());

            sessionManager.setH5(data.getString("h5"));
            sessionManager.setHelp(data.getString("help"));

            // Loading this URL fires onPageStarted, which applies the same link routing.
            hotWebView.loadUrl(sessionManager.getH5());
        }

        @Override
        protected String doTask(String... params) {
            // Posts the common request parameters from Request; the returned body becomes the
            // Response given to onBizSuccess.
            return HttpUtil.postSync("http://203.0.113.62/api/v1/settings/index.json",
                    new Request(mContext).getParams());
        }
    }

    class ProductCountTask extends MyAsyncTask {

        public ProductCountTask(Context context) {
            super(context, false);
        }

        public ProductCountTask(Context context, boolean showProgressDialog) {
            super(context, showProgressDialog, false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // Example: product_count 120 and item_count 3400 give "云端已收录120条数据,3400张图片。".
            count.setText("云端已收录" + resp.getDataString("product_count") + "条数据,"
                    + resp.getDataString("item_count") + "张图片。");
        }

        @Override
        protected String doTask(String... params) {
            return HttpUtil.postSync("http://203.0.113.62/api/v1/products/counts.json",
                    new Request(mContext).getParams());
        }
    }

    /**
     * Extracts this result's text, stores it under its sn and returns every stored fragment joined
     * in order. If the JSON fails to parse, sn stays null and the text goes under the null key,
     * replacing any earlier null-key entry.
     */
    private String printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A repeated sn overwrites the earlier fragment in place, keeping its original position.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer.toString();
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            //根据音量切换图标
            LogUtil.i("当前正在说话，音量大小：" + volume);
            LogUtil.i("返回音频数据：" + bytes.length);
            // Example: volumes 0 to 3 give icon 0, 13 gives icon 3, and 24 or more is clamped to
            // the last icon.
            int index = volume / 4;
            if (index >= voiceArray.length) {
                voiceImage.setImageResource(voiceArray[voiceArray.length - 1]);
            } else {
                voiceImage.setImageResource(voiceArray[index]);
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            LogUtil.i(results.getResultString());
            // Non-final results update the field; if the press was cancelled, the hint is put back
            // straight away so partial text does not stay visible.
            if (!isLast) {
                String text = printResult(results);
                keyEdit.setText(text);

                if (speechCanceled) {
                    SessionManager sessionManager = SessionManager.getInstance(getActivity());
                    if (sessionManager.getTip() != null)
                        keyEdit.setText(sessionManager.getTip());
                    else
                        keyEdit.setText("请输入股票/数据/代码/简拼");
                }
            } else if (!speechCanceled) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("key", keyEdit.getText().toString());
                getActivity().startActivity(intent);
            }

        }

        @Override
        public void onError(SpeechError error) {
            LogUtil.i(error.getPlainDescription(true));
            // Only this error code restores the hint; other errors leave the field as it is,
            // possibly blank after onBeginOfSpeech.
            if (error.getErrorCode() == 10118) {
                SessionManager sessionManager = SessionManager.getInstance(getActivity());
                if (sessionManager.getTip() != null)
                    keyEdit.setText(sessionManager.getTip());
                else
                    keyEdit.setText("请输入股票/数据/代码/简拼");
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
            // Clears the field so the partial results build up from empty.
            keyEdit.setText("");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    @Override
    public void onDismiss() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down resets the cancel flag, the touch origin and earlier fragments before listening
        // starts; returning true claims the gesture so later move and up events arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            speechCanceled = false;
            downX = event.getX();
            downY = event.getY();
            mIatResults.clear();
            mIat.startListening(mRecognizerListener);

            speechAnimImageView.setImageResource(R.drawable.logo2);
            showSharePop();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            LogUtil.i("ACTION_UP");
            // Stopping lets the recognizer finish and deliver its last result, which opens search
            // unless the press was cancelled.
            mIat.stopListening();

            speechAnimImageView.setImageResource(R.drawable.logo_gif);
            speechPopupWindow.dismiss();
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float nowX = event.getX();
            float nowY = event.getY();
            // Moving more than 45 px on either axis cancels once; for example, down at (100,100)
            // and a move to (150,110) gives dx 50, which cancels.
            if ((Math.abs(nowX - downX) > 45) || (Math.abs(nowY - downY) > 45)) {
                if (!speechCanceled) {
                    speechCanceled = true;
                    mIat.stopListening();

                    speechAnimImageView.setImageResource(R.drawable.logo_gif);
                    speechPopupWindow.dismiss();
                } else {
                    // Once cancelled, later moves do nothing.
                    return false;
                }
            }
        }
        return false;
    }
}
