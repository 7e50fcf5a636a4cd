/*
 * Signs the user in through WeChat, Sina Weibo or QQ using ShareSDK, then registers the login with
 * the app's server. A button click authorizes the chosen platform, with this activity as its
 * listener. onComplete copies the platform's user id, token, name and icon into preferences and
 * SessionManager, then runs LoginTask against the endpoint for that platform. LoginTask posts
 * those four values. When the server answers with code S00000, it replaces the session and stored
 * user data with the server's user id, token, nickname and avatar, then closes the screen.
 * Platform errors show a dialog; a cancelled login does nothing.
 */
package com.alteto.jccube;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.SessionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,PlatformActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LinearLayout wxLogin = (LinearLayout) findViewById(R.id.wx_login);
        wxLogin.setOnClickListener(this);
        LinearLayout wbLogin = (LinearLayout) findViewById(R.id.wb_login);
        wbLogin.setOnClickListener(this);
        LinearLayout qqLogin = (LinearLayout) findViewById(R.id.qq_login);
        qqLogin.setOnClickListener(this);

        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs, which these two
        // overrides do.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void authorize(Platform plat) {

        //设置用户分享回调
        plat.setPlatformActionListener(this);

        plat.SSOSetting(true);

        //获取用户资料
        plat.showUser(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.wx_login: {
                // WeChat is built directly with this context, while Weibo and QQ come from
                // ShareSDK.getPlatform by name. Each gets this activity as its listener before
                // authorize, so onComplete, onError or onCancel receives the result.
                Platform platform = new Wechat(this);
                platform.setPlatformActionListener(this);
                platform.SSOSetting(true);

                platform.authorize();
                break;
            }
            case R.id.wb_login: {
                Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                platform.setPlatformActionListener(this);
                platform.SSOSetting(true);

                platform.authorize();
                break;
            }
            case R.id.qq_login: {
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                platform.setPlatformActionListener(this);
                platform.SSOSetting(true);
                platform.authorize();
                break;
            }
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        //如果使用何种方式登陆都需要这些参数
        String openId = platform.getDb().getUserId();
        String accessToken = platform.getDb().getToken();
        String nickname = platform.getDb().getUserName();
        String avatar = platform.getDb().getUserIcon();

        // The platform values are saved before the server call, so they stay in preferences even
        // if LoginTask later fails. On success, the nickname and avatar keys are overwritten with
        // the server's values.
        PrefUtil.putString(this, "openId", openId);
        PrefUtil.putString(this, "accessToken", accessToken);
        PrefUtil.putString(this, "nickname", nickname);
        PrefUtil.putString(this, "avatar", avatar);



        // The session holds the same four values in memory while the server login runs.
        SessionManager sessionManager = SessionManager.getInstance(this);



        sessionManager.setOpenId(openId);
        sessionManager.setAccessToken(accessToken);
        sessionManager.setAvatar(avatar);
        sessionManager.setNickname(nickname);


        // LoginTask.doTask fixes the argument order: open id, token, nickname, avatar, then the
        // endpoint URL at index 4. If the platform name matches none of the three branches, no
        // request is sent.
        LoginTask task = new LoginTask(this);
        if (platform.getName() == SinaWeibo.NAME) {
            task.execute(openId, accessToken, nickname, avatar, "http://203.0.113.10/api/v1/users/wb_login.json");
        } else if (platform.getName() == Wechat.NAME) {
            task.execute(openId, accessToken, nickname, avatar, "http://203.0.113.10/api/v1/users/wx_login.json");
        } else if (platform.getName() == QQ.NAME) {
            task.execute(openId, accessToken, nickname, avatar, "http://203.0.113.10/api/v1/users/qq_login.json");
        }



        LogUtil.i("open id " + openId + " nickname " + nickname + " avatar " + avatar);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        // The throwable's message becomes the title and its toString the body. The OK button's
        // listener is empty, so pressing it only closes the dialog.
        normalDialog.setTitle(throwable.getMessage());
        normalDialog.setMessage(throwable.toString());
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();

        LogUtil.e(throwable.getMessage(), throwable);
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    class LoginTask extends MyAsyncTask {

        public LoginTask(Context context) {
            // This constructor passes true to MyAsyncTask; the two-argument form passes pd and
            // false.
            super(context,true);
        }
        public LoginTask(Context context,boolean pd) {
            super(context,pd,false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // Any other return code leaves the activity open, with the session holding only the
            // platform values set in onComplete.
            if (resp.getRtnCode().equals("S00000")) {

                SessionManager sessionManager = SessionManager.getInstance(LoginActivity.this);

                // The server's avatar and nickname replace the platform values written in
                // onComplete.
                sessionManager.setUserId(resp.getDataString("user_id"));
                sessionManager.setUserToken(resp.getDataString("token"));
                sessionManager.setAvatar(resp.getDataString("avatar_url"));
                sessionManager.setNickname(resp.getDataString("nickname"));


                PrefUtil.putString(LoginActivity.this, "userId", resp.getDataString("user_id"));
                PrefUtil.putString(LoginActivity.this, "userToken", resp.getDataString("token"));
                PrefUtil.putString(LoginActivity.this, "nickname", resp.getDataString("nickname"));
                PrefUtil.putString(LoginActivity.this, "avatar", resp.getDataString("avatar_url"));

                // Closes the login screen only after both the session and the preferences are
                // updated.
                finish();
            }
        }

        @Override
        protected String doTask(String... params) {

            Map<String,String> par = new HashMap<String,String>();
            // These keys are the names sent to the server. params must hold at least five entries,
            // since index 4 is read as the URL.
            par.put("openid", params[0]);
            par.put("access_token", params[1]);
            par.put("nickname", params[2]);
            par.put("avatar", params[3]);

            Request req = new Request(mContext,par);
            LogUtil.i(req.toString());
            return HttpUtil.postSync(params[4],req.getParams());
        }
    }
}
