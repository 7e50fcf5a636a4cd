/*
 * Receives broadcasts from the JPush SDK and mostly just logs them, one branch per action. Only
 * the notification-opened action does real work: it parses the notification's JSON extra and, by
 * its type field, opens either the details screen for a guid or the web view for a URL. Payloads
 * with no type, an unknown type, a missing guid or a URL that fails the check open no screen, and
 * any parsing or launch failure is caught and printed.
 */
package com.alteto.jccube.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.alteto.jccube.DetailsActivity;
import com.alteto.jccube.WebViewActivity;
import com.alteto.jccube.utils.TeslaUtil;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "jccube_JPush";

    /**
     * Bundle key under which the notification's JSON extra is read.
     */
    private static final String JPUSH_EXTRA = "cn.jpush.android.EXTRA";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_TYPE_INFO = "info";
    private static final String EXTRA_TYPE_WEB = "web";
    private static final String EXTRA_GUID = "guid";
    private static final String EXTRA_URL = "url";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            try {
                // Defaults to "{}" so a missing or null extra parses to an empty object, whose
                // null type ends the method at the check below; malformed JSON throws and lands in
                // the catch.
                JSONObject extra = JSONObject.parseObject(bundle.getString(JPUSH_EXTRA, "{}"));
                String extraType = extra.getString(EXTRA_TYPE);
                if (null == extraType) {
                    return;
                }
                if (EXTRA_TYPE_INFO.equals(extraType)) {
                    String guid = extra.getString(EXTRA_GUID);
                    if (null != guid) {
                        Intent intent1 = new Intent(context, DetailsActivity.class);
                        intent1.putExtra("guid", guid);
                        intent1.putExtra("name", "");
                        // NEW_TASK is needed to start an activity from a receiver's context, which
                        // is not an activity; CLEAR_TOP finishes any activities stacked above an
                        // existing instance of the target.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                } else if (EXTRA_TYPE_WEB.equals(extraType)) {
                    String url = extra.getString(EXTRA_URL);
                    // Web pushes open only if the URL passes TeslaUtil.isUrl; otherwise nothing
                    // happens.
                    if (null != url && TeslaUtil.isUrl(url)) {
                        Intent intent1 = new Intent(context, WebViewActivity.class);
                        intent1.putExtra("url", url);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}
