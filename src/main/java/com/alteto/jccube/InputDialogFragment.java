/*
 * Lets the user search products by keyword in a full-screen dialog and open the chosen product's
 * details. onCreateDialog builds the dialog and attaches a text watcher. Every text change starts
 * a SearchTask: its doTask posts the field's text as "term", and its onBizSuccess rebuilds
 * productList from the "products" array. The adapter and the task share the same productList
 * object, so the list is refilled in place and notifyDataSetChanged shows the new rows.
 * onItemClick reads that list by position to start DetailsActivity.
 */
package com.alteto.jccube;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.jccube.adapter.ProductAdapter;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品搜索输入框
 */
public class InputDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener,View.OnTouchListener {

    /**
     * Every newInstance call shares this one fragment; it is created once and kept in a static
     * field.
     */
    private static InputDialogFragment instance;

    private EditText keyEdit;
    private ListView resultListView;

    /**
     * The adapter is given this object in onCreateDialog and sees new results only through it,
     * because SearchTask clears and refills it rather than passing a new list.
     */
    private List<ProductInfo> productList;
    private ProductAdapter adapter;

    //获取InputDialogFragment实例（单例）
    public static InputDialogFragment newInstance(Context context) {
        // The context argument is not used; only the first call constructs the fragment, and later
        // calls get the same one.
        if (instance == null) {
            instance = new InputDialogFragment();
        }
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        // Builds a plain Dialog with the MyDialog style; the Dialog returned by the super call is
        // discarded.
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);

        //设置Dialog的布局
        dialog.setContentView(R.layout.fragment_input);

        RelativeLayout rootLayout = (RelativeLayout) dialog.findViewById(R.id.root_view);
        rootLayout.setOnClickListener(this);

        keyEdit = (EditText)dialog.findViewById(R.id.key_edit);
        keyEdit.addTextChangedListener(textWatcher);
        // Focuses the keyword field so typing goes there as soon as the dialog opens.
        keyEdit.requestFocus();

        resultListView = (ListView)dialog.findViewById(R.id.product_list);
        resultListView.setOnItemClickListener(this);

        productList = new ArrayList<>();
        adapter = new ProductAdapter(getActivity());
        // The adapter holds this list object itself, which is what lets SearchTask update the
        // shown rows by changing the list and notifying.
        adapter.setProducts(productList);
        resultListView.setAdapter(adapter);

        int width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        int height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        // Stretches the dialog window to fill the screen both across and down.
        dialog.getWindow().setLayout(width, height);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        resultListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        // pos indexes productList directly, which works because the adapter shows this list in the
        // same order. The guid and name go to DetailsActivity as extras.
        intent.putExtra("guid", productList.get(pos).getGuid());
        intent.putExtra("name", productList.get(pos).getName());
        getActivity().startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch event it is given.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        //在EditView的内容改变后回调
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println("-1-onTextChanged-->" + keyEdit.getText().toString() + "<--");
            // Fires on every edit, including deletions down to an empty field, so each keystroke
            // starts its own request.
            SearchTask task = new SearchTask(getActivity(), false);
            task.execute();
        }

        //在EditView的内容改变前回调
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtil.i("-2-beforeTextChanged-->" + keyEdit.getText().toString() + "<--");
        }

        //在EditView的内容改变完成后回调
        public void afterTextChanged(Editable s) {
            LogUtil.i("-3-afterTextChanged-->" + keyEdit.getText().toString() + "<--");
        }
    };

    class SearchTask extends MyAsyncTask {

        public SearchTask(Context context) {
            super(context,false);
        }
        public SearchTask(Context context,boolean pd) {
            // Passes pd on and false as the third argument; the one-argument constructor passes
            // false for pd.
            super(context,pd,false);
        }

        @Override
        protected void onBizSuccess(Response resp) {

            if (productList == null) {
                productList = new ArrayList<>();
            }
            // Clears and notifies before parsing, so old results disappear even when the response
            // has no "products" array and the method returns early.
            productList.clear();
            adapter.notifyDataSetChanged();

            JSONArray array = resp.getDataJSONArray("products");
            if (array == null) {
                return;
            }
            if (!array.isEmpty()) {
                LogUtil.i(array.getJSONObject(0).getString("guid"));
            }

            // Each element becomes one ProductInfo with guid, code, name and cat2. For example, a
            // two-element array gives two rows in the server's order.
            for (int i = 0; i < array.size(); i++) {
                ProductInfo p = new ProductInfo();
                JSONObject jo = array.getJSONObject(i);
                p.setGuid(jo.getString("guid"));
                p.setCode(jo.getString("code"));
                p.setName(jo.getString("name"));
                p.setCat2(jo.getString("cat2"));

                LogUtil.i(jo.getString("guid") + jo.getString("name"));

                productList.add(p);
            }

            // A second notify shows the refilled list.
            adapter.notifyDataSetChanged();

        }

        @Override
        protected String doTask(String... params) {

            Map<String,String> par = new HashMap<String, String>();
            // Reads the field when the task runs, so the term is the text at that moment, not the
            // text from the keystroke that started the task.
            par.put("term", keyEdit.getText().toString());

            Request req = new Request(mContext,par);

            String url = "http://203.0.113.10/api/v1/products/search.json";

            // Returns the response body of a synchronous POST, sent with the parameters Request
            // builds from par.
            return HttpUtil.postSync(url,req.getParams());
        }
    }
}
