/*
 * Runs the product search screen: every edit of the search box, whether typed, passed in by the
 * launching intent, or filled by a press-and-hold speech session, posts the trimmed term through
 * SearchTask and refills productList for the list adapter. Choosing a result, or a search that
 * returns exactly one product, records the term in the local search-key table and opens
 * DetailsActivity for that product's guid. The eight newest saved keys appear as a grid of
 * tappable labels that refill the box. Visibility of the history area, result list, voice overlay
 * and logo is recomputed from productList's size and the keyboard state.
 */
package com.alteto.jccube;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alteto.jccube.adapter.ProductAdapter;
import com.alteto.jccube.database.DatabaseHelper;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.database.SearchKey;
import com.alteto.jccube.speechutil.JsonParser;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.SessionManager;
import com.alteto.jccube.view.ItemContainer;
import com.alteto.jccube.view.KeyboardListenRelativeLayout;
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

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnTouchListener,
        PopupWindow.OnDismissListener,View.OnClickListener,AbsListView.OnScrollListener,KeyboardListenRelativeLayout.OnKeyboardStateChangedListener{
    private EditText keyEdit;
    private ListView resultListView;
    private ProductAdapter adapter;
    private List<ProductInfo> productList;
    private ImageView clearImage;
    private SpeechRecognizer mIat;
    private GifImageView speechAnimImageView;
    private TextView speechAnimTitle;
    /**
     * Partial speech results keyed by their sn field; the linked map keeps first-arrival order, so
     * joining the values rebuilds the sentence in order. It is cleared at each new press of the
     * speech logo.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    private KeyboardListenRelativeLayout rootView;
    /**
     * Set once a drag cancels the current speech session, so a longer drag does not stop the
     * recognizer again on every move event.
     */
    private boolean speechCanceled;
    /**
     * Touch position at ACTION_DOWN, used to measure how far the finger has moved from the speech
     * logo.
     */
    private float downX,downY;
    private LinearLayout voiceLayout;
    private ImageView voiceImage;

    private DatabaseHelper helper;
    private Dao productDao;
    private Dao keyDao;
    private LinearLayout historyContainerParent;
    private ItemContainer container;
    /**
     * Pixel width of each history label, computed once in onCreate so four labels and their five
     * margins fill the screen width.
     */
    private int childWidth;
    /**
     * Rows shown in the history grid, newest first; a label's view id minus 20000 is its index
     * here, so this list must be rebuilt together with the views.
     */
    private List<SearchKey> keys;
    private ImageView deleteImage;
    private TextView historyTitle;

    private RelativeLayout helpLayout;
    private TextView help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        helpLayout = (RelativeLayout) findViewById(R.id.help_bg);
        helpLayout.setVisibility(View.GONE);
        helpLayout.setOnClickListener(this);

        help = (TextView) findViewById(R.id.help);
        SessionManager sessionManager = SessionManager.getInstance(this);
        // The help text is replaced only when the session holds one; otherwise the layout's own
        // text stays.
        if (null != sessionManager.getHelp()){
            help.setText(sessionManager.getHelp());
        }

        helper = DatabaseHelper.getHelper(this);
        try {
            productDao = helper.getDao(ProductInfo.class);
            keyDao = helper.getDao(SearchKey.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Root layout that reports soft keyboard show and hide so the voice overlay and logo can
        // be moved or hidden.
        rootView = (KeyboardListenRelativeLayout) findViewById(R.id.root_view);
        rootView.setOnKeyboardStateChangedListener(this);

        keyEdit = (EditText) findViewById(R.id.key_edit);
        keyEdit.addTextChangedListener(textWatcher);

        ImageView imageView = (ImageView) findViewById(R.id.back_home);
        imageView.setOnClickListener(this);

        ImageView aboutImage = (ImageView) findViewById(R.id.about_image);
        aboutImage.setOnClickListener(this);

        clearImage = (ImageView)findViewById(R.id.clear_image);
        clearImage.setOnClickListener(this);

        resultListView = (ListView) findViewById(R.id.product_list);
        resultListView.setOnItemClickListener(this);
        resultListView.setOnScrollListener(this);
        productList = new ArrayList<>();
        adapter = new ProductAdapter(this);
        adapter.setProducts(productList);
        resultListView.setAdapter(adapter);

        Intent intent = getIntent();
        LogUtil.i("key : " + intent.getStringExtra("key"));

        speechAnimImageView = (GifImageView) findViewById(R.id.bottom_logo);
        speechAnimImageView.setOnTouchListener(this);
        speechAnimTitle = (TextView) findViewById(R.id.speach_btn);

        // Recognizer set up for dictation in Mandarin Chinese; it only starts when the logo is
        // pressed.
        mIat = SpeechRecognizer.createRecognizer(SearchActivity.this, null);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");

        String key = intent.getStringExtra("key");

        // A non-empty key from the intent is written into the box, which fires textWatcher and
        // starts a search at once; with no key the box just takes focus.
        if (null != key && !key.equals("")){
            keyEdit.setText(intent.getStringExtra("key"));
        }else{
            keyEdit.requestFocus();
        }

        voiceLayout = (LinearLayout) findViewById(R.id.speech_voice_layout);
        voiceImage = (ImageView) findViewById(R.id.voice_image);

        historyContainerParent = (LinearLayout) findViewById(R.id.history_container_parent);
        container = (ItemContainer) findViewById(R.id.history_container);

        // Number of labels per row. For example, with a 1080-pixel screen and a leftMargin of 24
        // pixels, childWidth = (1080 - 24 * 5) / 4 = 240.
        int i=4;//占的份数
        int leftMargin=SizeConvert.dip2px(this,8);
        DisplayMetrics metric=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width=metric.widthPixels;
        childWidth=(width-leftMargin*(i+1))/i;

        deleteImage = (ImageView) findViewById(R.id.delete_image);
        deleteImage.setOnClickListener(this);
        deleteImage.clearFocus();

        historyTitle = (TextView) findViewById(R.id.history_title);

        initHistory();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Rebuilds the history grid from the table: clears old labels, loads the eight rows with the
     * highest id (the most recently saved terms), and shows the title and delete button only when
     * at least one row exists.
     */
    private void initHistory(){
        container.removeAllViews();
        try {
            keys = keyDao.queryBuilder().orderBy("id", false).limit(8L).query();
            if (keys.size() > 0){
                // View ids start at 20000 and rise by one per row, so the label for keys[2] gets
                // id 20002; the click handler subtracts 20000 to find the row again.
                int i=20000;
                for (SearchKey p : keys){
                    addItem(p.getKey(),i++);
                }
                historyTitle.setVisibility(View.VISIBLE);
                deleteImage.setVisibility(View.VISIBLE);
            }else{
                historyTitle.setVisibility(View.INVISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds one fixed-size, single-line label for a saved term; tapping it writes the term into the
     * search box, which in turn runs a new search through textWatcher.
     */
    private void addItem(String name,int id){
        TextView textView=new TextView(getApplicationContext());
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                childWidth, SizeConvert.dip2px(this,28));
        textView.setLayoutParams(params);
        textView.setText(name);
        textView.setId(id);
        textView.setBackgroundResource(R.drawable.item_select_bg);
        textView.setTextSize(14);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.argb(255, 47, 79, 79));
        textView.setGravity(Gravity.CENTER);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId() - 20000;
                SearchKey key = keys.get(id);
                keyEdit.setText(key.getKey());
                // The cursor is put after the inserted text so further typing extends the term.
                keyEdit.setSelection(keyEdit.getText().length());
            }
        });

        container.addView(textView);
    }
    private void showSharePop(){
        voiceLayout.setVisibility(View.VISIBLE);
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // Each new utterance starts from an empty box, which also clears the result list
            // through textWatcher.
            keyEdit.setText("");
            LogUtil.i("开始说话");
            keyEdit.requestFocus();
        }

        @Override
        public void onError(SpeechError error) {
            LogUtil.i(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            LogUtil.i("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            LogUtil.i(results.getResultString());
            // Only partial results are written into the box; the text shown is the join of all
            // partial pieces received so far.
            if (!isLast) {
                keyEdit.setText(printResult(results));
                keyEdit.setSelection(keyEdit.getText().length());
            }
        }

        @Override
        public void onVolumeChanged(int volume,byte[] data) {
            LogUtil.i("当前正在说话，音量大小：" + volume);
            LogUtil.i("返回音频数据："+data.length);
            // Volume is bucketed into the seven level images by dividing by four: volume 13 gives
            // index 3 (voice_3), and any volume of 28 or more gives an index of 7 or more, so it
            // falls back to the last image, voice_6.
            int i = volume/4;
            if (i>=voiceArray.length){
                voiceImage.setImageResource(voiceArray[6]);
            }else{
                voiceImage.setImageResource(voiceArray[i]);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    private int[] voiceArray = {R.drawable.voice_0,R.drawable.voice_1,R.drawable.voice_2,R.drawable.voice_3,R.drawable.voice_4,R.drawable.voice_5,R.drawable.voice_6};
    /**
     * Extracts the recognized words from one result, stores them under that result's sn so a
     * resent sn replaces its earlier text, and returns every stored piece joined in arrival order.
     */
    private String printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If the JSON cannot be parsed, sn stays null and the text is stored under a null key,
            // which the linked map accepts.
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
     * Searches on every change of the box's content. A blank or whitespace-only term hides the
     * clear button and empties the result list without a request; any other term starts a new
     * SearchTask with its progress flag set to false.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txtTerm = keyEdit.getText().toString().trim();
            System.out.println("-1-onTextChanged-->"+txtTerm+"<--");
            if (TextUtils.isEmpty(txtTerm)){
                clearImage.setVisibility(View.GONE);
                productList.clear();
                adapter.notifyDataSetChanged();
            }else{
                clearImage.setVisibility(View.VISIBLE);
                SearchTask task = new SearchTask(SearchActivity.this,false,txtTerm);
                task.execute();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtil.i("-2-beforeTextChanged-->"+keyEdit.getText().toString()+"<--");
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.i("-3-afterTextChanged-->"+keyEdit.getText().toString()+"<--");
        }
    };
    /**
     * Saving a term first deletes any rows with the same text and then inserts a new row, so the
     * term occurs once and moves to the newest id, the top of the history grid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductInfo product = productList.get(position);
        SearchKey key = new SearchKey();
        key.setKey(keyEdit.getText().toString());
        try {
            List<SearchKey> keyArray = keyDao.queryBuilder().where().eq("key",keyEdit.getText().toString()).query();
            for (SearchKey searchKey : keyArray){
                keyDao.delete(searchKey);
            }
            keyDao.create(key);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this,DetailsActivity.class);
        intent.putExtra("from_history",false);
        intent.putExtra("guid",product.getGuid());
        intent.putExtra("name",product.getName());
        startActivity(intent);
        // The search screen closes after opening the product, so going back does not return here.
        this.finish();
    }

    /**
     * Press and hold on the logo records speech: down starts listening and shows the voice
     * overlay, up or cancel stops it, and dragging more than 65 pixels on either axis from the
     * down point stops it early.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {// 按住事件发生后执行代码的区域
            speechCanceled = false;
            downX = event.getX();
            downY = event.getY();
            mIatResults.clear();
            mIat.startListening(mRecognizerListener);
            speechAnimImageView.setImageResource(R.drawable.logo2);
            voiceLayout.setVisibility(View.VISIBLE);
            // Returning true on down is what makes this view receive the later move and up events
            // of the same gesture.
            return true;
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {// 松开事件发生后执行代码的区域
            speechCanceled = false;
            mIat.stopListening();
            speechAnimImageView.setImageResource(R.drawable.logo_gif);
            voiceLayout.setVisibility(View.GONE);
            return false;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            float currentX = event.getX();
            float currentY = event.getY();

            // The speechCanceled check lets only the first move past the threshold stop the
            // session; later moves fall through to return false.
            if ((Math.abs(currentX-downX) > 65 || Math.abs(currentY-downY)>65)&&speechCanceled == false){
                speechCanceled = true;
                mIat.stopListening();
                speechAnimImageView.setImageResource(R.drawable.logo_gif);
                voiceLayout.setVisibility(View.GONE);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_home:
                close();
                break;
            case R.id.clear_image:
                // Emptying the box also runs textWatcher's empty branch; the list is then hidden
                // and the history grid shown again.
                keyEdit.setText("");
                productList.clear();
                clearImage.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                resultListView.setVisibility(View.INVISIBLE);
                historyContainerParent.setVisibility(View.VISIBLE);
                break;
            case R.id.about_image:
                // Shows the help overlay and leaves the soft keyboard hidden so it does not cover
                // the overlay.
                helpLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(keyEdit, InputMethodManager.SHOW_FORCED);

                // 从窗口中隐藏软键盘
                imm.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
                break;
            case R.id.delete_image:
                try {
                    // Removes every saved term in one statement; initHistory then finds no rows
                    // and hides the title and delete button.
                    keyDao.executeRaw("delete from tb_search_key");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                initHistory();
                break;
            // Closing the help overlay restores the logo with the same rule as a hidden keyboard:
            // hidden while results are listed, shown otherwise.
            case R.id.help_bg:
                helpLayout.setVisibility(View.GONE);
                if (null != productList && productList.size() > 0){
                    speechAnimImageView.setVisibility(View.INVISIBLE);
                    speechAnimTitle.setVisibility(View.INVISIBLE);
                }else{
                    speechAnimImageView.setVisibility(View.VISIBLE);
                    speechAnimTitle.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    /**
     * Sends one search request for mTerm and applies the reply to the shared productList, adapter
     * and visibility state of the activity. The one-argument constructor leaves mTerm null.
     */
    class SearchTask extends MyAsyncTask {
        String mTerm = null;

        public SearchTask(Context context) {
            super(context, false);
        }

        public SearchTask(Context context, boolean showProgress,String txtTerm) {
            super(context, showProgress, false);
            mTerm = txtTerm;
        }

        @Override
        protected void onBizSuccess(Response resp) {
            if (null == productList){
                productList = new ArrayList<>();
            }
            productList.clear();
            adapter.notifyDataSetChanged();
            JSONArray array = resp.getDataJSONArray("products");
            if (array != null){
                for (int i = 0;i < array.size(); i++){
                    ProductInfo p = new ProductInfo();
                    com.alibaba.fastjson.JSONObject jo = array.getJSONObject(i);
                    p.setGuid(jo.getString("guid"));
                    p.setCode(jo.getString("code"));
                    p.setName(jo.getString("name"));
                    p.setCat2(jo.getString("cat2"));
                    LogUtil.i(jo.getString("guid") + jo.getString("name"));
                    productList.add(p);
                }

                resultListView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                // With at least one product the history grid is hidden under the results; with an
                // empty array the history grid comes back and the list is hidden.
                if (productList.size() > 0){
                    historyContainerParent.setVisibility(View.INVISIBLE);
                    resultListView.setVisibility(View.VISIBLE);
                }else{
                    historyContainerParent.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.INVISIBLE);
                }

                // A search with exactly one match skips the list: the term is saved with the same
                // delete-then-insert step as onItemClick and the details screen opens straight
                // away, closing this one.
                if (productList.size() == 1){
                    ProductInfo product = productList.get(0);
                    SearchKey key = new SearchKey();
                    key.setKey(keyEdit.getText().toString());
                    try {
                        List<SearchKey> keyArray = keyDao.queryBuilder().where().eq("key",keyEdit.getText().toString()).query();
                        for (SearchKey searchKey : keyArray){
                            keyDao.delete(searchKey);
                        }
                        keyDao.create(key);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(SearchActivity.this,DetailsActivity.class);
                    intent.putExtra("guid",product.getGuid());
                    intent.putExtra("name",product.getName());
                    startActivity(intent);
                    finish();
                }
            }
        }

        @Override
        protected String doTask(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("term", mTerm);
            return HttpUtil.postSync("http://203.0.113.10/api/v1/products/search.json",
                    new Request(mContext, map).getParams());
        }
    }

    /**
     * With the keyboard up, the voice overlay is centred horizontally with a 60-pixel top margin
     * and the logo is always shown; with it down, the overlay is centred in the parent and the
     * logo is hidden whenever results are listed.
     */
    @Override
    public void onKeyboardStateChanged(int state) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW == state) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, 60, 0, 0);
            speechAnimImageView.setVisibility(View.VISIBLE);
            speechAnimTitle.setVisibility(View.VISIBLE);
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (null != productList && productList.size() > 0){
                speechAnimImageView.setVisibility(View.INVISIBLE);
                speechAnimTitle.setVisibility(View.INVISIBLE);
            }else{
                speechAnimImageView.setVisibility(View.VISIBLE);
                speechAnimTitle.setVisibility(View.VISIBLE);
            }
        }
        // New layout params are built on every call, so only the rule and margin of the current
        // state apply and earlier ones never remain.
        voiceLayout.setLayoutParams(params);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The keyboard is dismissed only when the user starts dragging the list, not during flings
        // or idle states.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ==  scrollState ) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
