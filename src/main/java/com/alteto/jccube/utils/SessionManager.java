/*
 * Keeps the login and home page values in memory in one process-wide instance; nothing here reads
 * or writes preferences, so the values last only as long as the process unless saved elsewhere.
 */
package com.alteto.jccube.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The signed-in user and the home page settings for the running app. ClientApp fills it from the
 * preferences at start.
 */
public class SessionManager {

    private static SessionManager instance;

    /**
     * openId and accessToken are cleared along with the user but play no part in isLogin.
     */
    private String openId;
    private String accessToken;
    private String userId;
    private String userToken;
    private String nickname;
    private String avatar;
    private String tip;
    private String h5;
    private String help;

    /**
     * synchronized so that two threads asking at once still share one instance.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Signed in once the server has given a user id and token.
     */
    public boolean isLogin() {
        // TextUtils.isEmpty treats null and "" alike, so both the user id and the token must be
        // non-empty.
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userToken);
    }

    /**
     * Forgets the signed-in user; the home page settings stay.
     */
    public void clearSession() {
        openId = null;
        accessToken = null;
        userId = null;
        userToken = null;
        nickname = null;
        avatar = null;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getH5() {
        return h5;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }
}
