/*
 * Runs a product search screen. Text in an edit field owned by the host activity, or speech
 * dictated while the logo image is held down, is posted as a search term, and the products
 * returned fill a list. Tapping a product opens its details and closes the screen. Each text
 * change starts a SearchTask: doTask sends the field's current text, and onBizSuccess refills
 * productList in place for the adapter. Speech segments reach mRecoListener, printResult joins
 * them, and the joined text is written back into the field. onCreateView must run before any touch
 * or recognizer callback, because it creates the views and the recognizer they use.
 */
package com.alteto.jccube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alteto.jccube.adapter.ProductAdapter;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.speechutil.JsonParser;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SearchActivityFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * Holds the single fragment that newInstance hands out.
     */
    private static SearchActivityFragment instance;
    private EditText keyEdit;
    private ListView resultListView;
    private ProductAdapter adapter;
    private GifImageView speechAnimImageView;
    private SpeechRecognizer mIat;
    /**
     * Keyed by each result's sn. Insertion order keeps segments in arrival order, so joining the
     * values rebuilds the sentence, and a repeated sn replaces its text in place.
     */
    private HashMap<String,String> mIatResults = new LinkedHashMap<String, String>();
    private List<ProductInfo> productList;
    /**
     * Creates the fragment on the first call and returns that same object on every later call; the
     * context is not used.
     */
    public static SearchActivityFragment newInstance(Context context){
        if (instance == null){
            instance = new SearchActivityFragment();
        }
        return instance;
    }

    public SearchActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Looked up in the activity rather than the inflated view, so the host layout must contain
        // key_edit.
        keyEdit = (EditText) getActivity().findViewById(R.id.key_edit);
        keyEdit.addTextChangedListener(textWatcher);
        keyEdit.requestFocus();
        resultListView =(ListView)view.findViewById(R.id.product_list);
        resultListView.setOnItemClickListener(this);

        productList = new ArrayList<ProductInfo>();
        adapter = new ProductAdapter(getActivity());
        // The adapter and SearchTask share this list object, which is cleared and refilled rather
        // than replaced.
        adapter.setProducts(productList);
        resultListView.setAdapter(adapter);

        Intent intent = getActivity().getIntent();
        LogUtil.i("key : " +intent.getStringExtra("key"));
        speechAnimImageView = (GifImageView) view.findViewById(R.id.bottom_logo);
        speechAnimImageView.setOnTouchListener(this);
        mIat = SpeechRecognizer.createRecognizer(getActivity(), null);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        String key = intent.getStringExtra("key");
        // Prefilling the field fires the text watcher, which starts the first search.
        if(!(key == null ||key.equals(""))){
            keyEdit.setText(intent.getStringExtra("key"));
        }
        return view;
    }
    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            LogUtil.i("开始说话");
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
            // Only non-final results update the field; the final callback writes nothing.
            if(!isLast)
            {
                // Setting the text already starts a SearchTask through the watcher, and the next
                // line starts a second one.
                keyEdit.setText(printResult(results));
                new SearchTask(getActivity(), false).execute();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            LogUtil.i("当前正在说话，音量大小：" + volume);
            LogUtil.i("返回音频数据："+bytes.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * Every change starts a new request, and each response that completes replaces the list in
     * turn.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(
                CharSequence s, int start, int before, int count) {
            System.out.println("-1-onTextChanged" + "-->" + keyEdit.getText().toString() + "<--");
            new SearchTask(getActivity(), false).execute();

        }
        @Override
        public void beforeTextChanged(
                CharSequence s, int start, int count, int after) {
            LogUtil.i("-2-beforeTextChanged" + "-->" + keyEdit.getText().toString() + "<--");
        }
        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.i("-3-afterTextChanged" + "-->" + keyEdit.getText().toString() + "<--");
        }
    };

    class SearchTask extends MyAsyncTask{
        public SearchTask(Context context) {
            super(context, false);
        }
        public SearchTask(Context context,boolean showProgress) {
            super(context,showProgress, false);
        }
        @Override
        protected void onBizSuccess(Response resp) {
            // Clearing first means the list stays empty when the response has no products array.
            if(productList == null)productList =new ArrayList<ProductInfo>();
            productList.clear();
            adapter.notifyDataSetChanged();
            JSONArray array = resp.getDataJSONArray("products");
            if (array != null) {
                if (array.size() > 0) {
                    LogUtil.i(array.getJSONObject(0).getString("guid"));
                }
                // Each array element becomes one ProductInfo in the same order, e.g. a two-element
                // array gives list positions 0 and 1.
                for (int i = 0; i < array.size(); i++) {
                    ProductInfo p = new ProductInfo();
                    com.alibaba.fastjson.JSONObject jo = array.getJSONObject(i);
                    p.setGuid(jo.getString("guid"));
                    p.setCode(jo.getString("code"));
                    p.setName(jo.getString("name"));
                    p.setCat2(jo.getString("cat2"));
                    LogUtil.i(jo.getString("guid") + jo.getString("name"));
                    productList.add(p);
                }
                // The list is made visible only when a products array was present.
                resultListView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doTask(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            // Reads the field when doTask runs, so the term is the text at that moment, not when
            // the task was created.
            map.put("term", keyEdit.getText().toString());
            return HttpUtil.postSync("http://203.0.113.62/api/v1/products/search.json", new Request(mContext, map).getParams());
        }
    }
    /**
     * Returns all segments heard since the last press, joined with nothing between them; e.g. sn 1
     * "hello" and sn 2 "world" give "helloworld".
     */
    private   String printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString yields an empty string when sn is absent; if parsing throws, sn stays null
            // and the text is stored under the null key.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),DetailsActivity.class);
        // The position indexes productList directly because the adapter shows that list in the
        // same order.
        intent.putExtra("guid",productList.get(position).getGuid());
        getActivity().startActivity(intent);
        // Closes the search screen once the details screen is started.
        getActivity().finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press clears the previous segments so the result starts fresh. Returning true keeps
        // the gesture coming to this view, which lets ACTION_UP arrive.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            mIatResults.clear();
            mIat.startListening(mRecoListener);
            speechAnimImageView.setImageResource(R.drawable.logo_main);
            return true;
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            LogUtil.i("ACTION_UP");
            mIat.stopListening();
            speechAnimImageView.setImageResource(R.drawable.logo_gif);
            return false;
        }else{
            LogUtil.i("ACTION cancel");
            speechAnimImageView.setImageResource(R.drawable.logo_gif);
            return false;
        }
    }
}
