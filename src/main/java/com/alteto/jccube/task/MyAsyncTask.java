/*
 * Base class for background tasks that shows an optional blocking progress dialog, runs doTask off
 * the UI thread and then interprets the returned JSON as a Response. Failures come at two levels:
 * transport errors set mErrorMsg and make the result "{}", while business errors come from the
 * response's own return code. Subclasses override doTask to do the work and onBizSuccess or
 * onBizError to react. The return code E00001 also clears stored preferences and session and
 * broadcasts logout and close_activitys.
 */
package com.alteto.jccube.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alteto.jccube.R;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.SessionManager;
import com.alteto.jccube.utils.TeslaUtil;
import com.alteto.jccube.utils.ToastUtil;

public class MyAsyncTask extends AsyncTask<String, Void, String> {

	private static final String ERROR_NETWORK = "网络未开启";
	private static final String ERROR_HTTP = "处理异常";
	protected static final String EMPTY_JSON = "{}";
	protected String mErrorMsg = "";
	protected Context mContext;

	private boolean mProgress = true;

	/**
	 * When true, a response is still parsed after a transport failure and business error messages
	 * are not toasted.
	 */
	private boolean mIgnoreError = false;

	public MyAsyncTask(Context context, boolean showProgress, boolean ignoreError) {
		this.mContext = context;
		this.mProgress = showProgress;
		this.mIgnoreError = ignoreError;
	}

	public MyAsyncTask(Context context) {
		this(context, true);
	}

	public MyAsyncTask(Context context, boolean showProgress) {
		this(context, showProgress, false);
	}

	ProgressDialog mDialog = null;

	@Override
	protected void onCancelled() {
		super.onCancelled();

		dismissProgressDialog();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		dismissProgressDialog();

		// The transport message is toasted even when mIgnoreError is set.
		if (!this.isSuccess()) {
            ToastUtil.show(mContext, mErrorMsg);
		}

        // With mIgnoreError and no network the result is "{}", so Response gets a null return
        // code, counts as failed and reaches onBizError.
        if (this.isSuccess() || mIgnoreError) {
            Log.w("MyAsyncTask", result);

            Response resp = new Response(result);
            if (resp.isSuccess()) {
                onBizSuccess(resp);
            } else {
            	if (!mIgnoreError) {
                    ToastUtil.show(mContext, resp.getRtnMsg());
            	}
                
                if ("E00001".equals(resp.getRtnCode())) {
                	PrefUtil.clearPreferences(mContext);
                	//清空数据
            		SessionManager.getInstance(mContext).clearSession();
            		//关闭已打开Activity
            		Intent mIntent = new Intent("logout");
                    mIntent.putExtra("from_info", false);
                    mContext.sendBroadcast(mIntent);
                    close();
                }
                // Runs for every business error, including E00001 after the logout broadcasts.
                onBizError(resp);
            }
        }
	}
	
	 public void close(){
        Intent intent = new Intent();
        intent.setAction("close_activitys");
        mContext.sendBroadcast(intent);
	 }

	protected void onBizSuccess(Response resp) {
	}

	protected void onBizError(Response resp) {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (mProgress) {
			try {
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage(mContext.getResources().getString(R.string.busy_words));
				// The user cannot cancel it, so only onPostExecute or onCancelled dismiss it.
				mDialog.setCancelable(false);
				mDialog.show();

			} catch (Exception e) {
				LogUtil.w("显示progress dialog异常", e);
			}
		}
	}

	private void dismissProgressDialog() {
		try {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.w("关闭progress dialog异常", e);
		}
	}

	@Override
	protected String doInBackground(String... params) {

		// Failure paths return "{}" rather than null so that onPostExecute still has JSON to
		// parse.
		if (TeslaUtil.isNetworkAvailable(mContext)) {
			try {
				return doTask(params);
			} catch (Exception ex) {
				ex.printStackTrace();
				mErrorMsg = MyAsyncTask.ERROR_HTTP;
			}
		} else {
			mErrorMsg = MyAsyncTask.ERROR_NETWORK;
		}

		return MyAsyncTask.EMPTY_JSON;
	}

	protected String doTask(String... params) {

		return MyAsyncTask.EMPTY_JSON;
	}

	/**
	 * Reflects only transport-level failure; whether the server accepted the request is
	 * Response.isSuccess.
	 */
	protected boolean isSuccess() {
		return TextUtils.isEmpty(this.mErrorMsg);
	}
}
