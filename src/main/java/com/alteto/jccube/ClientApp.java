/*
 * Application setup that runs before any screen: it starts the speech SDK, copies the saved login
 * and content values from preferences into the SessionManager singleton, then turns off debug
 * logging for the analytics and push SDKs and starts push.
 */
package com.alteto.jccube;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.SessionManager;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

public class ClientApp extends Application {
	@Override
	public void onCreate() {
        super.onCreate();

		//科大讯飞语音助手
		SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APP_ID");

		// Loading the session here, before any activity is created, means every screen that asks
		// SessionManager for login state sees the values saved in an earlier run.
		SessionManager session = SessionManager.getInstance(this);
		session.setOpenId(PrefUtil.getString(this, "openId"));
		session.setAccessToken(PrefUtil.getString(this, "accessToken"));
		session.setUserId(PrefUtil.getString(this, "userId"));
		session.setUserToken(PrefUtil.getString(this, "userToken"));
		session.setNickname(PrefUtil.getString(this, "nickname"));
		session.setAvatar(PrefUtil.getString(this, "avatar"));
        session.setTip(PrefUtil.getString(this, "tip"));
		session.setH5(PrefUtil.getString(this, "H5"));
		session.setHelp(PrefUtil.getString(this, "help"));

		//umeng

		MobclickAgent.setDebugMode( false );
		// Debug mode is set before the push SDK is initialized.
		JPushInterface.setDebugMode(false);

		//jiguang
		JPushInterface.init(this);
	}
}
