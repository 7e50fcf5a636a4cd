/*
 * Plain stand-in for ShareSDK's Platform (ShareSDK and the social platforms behind it are sign-in
 * and sharing services, not rebuilt here). share() hands the params to the platform, which keeps
 * the last ones it received, and reports back through the listener. authorize() signs in with
 * the account that a test's own call to setAccount gave this platform; with none it reports an
 * error.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private static final Map<String, PlatformDb> ACCOUNTS = new HashMap<String, PlatformDb>();

    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams received;

    protected Platform(String name) {
        this.name = name;
    }

    /** The account signed in to the platform's app on this device; a null userId removes it. */
    public static void setAccount(String name, String userId, String token, String userName, String userIcon) {
        if (userId == null) {
            ACCOUNTS.remove(name);
            return;
        }
        PlatformDb account = new PlatformDb();
        account.userId = userId;
        account.token = token;
        account.userName = userName;
        account.userIcon = userIcon;
        ACCOUNTS.put(name, account);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public ShareParams getReceived() {
        return received;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * Ignored here; in ShareSDK it turns sign-in through the platform's own app off or on.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void share(ShareParams sp) {
        received = sp;
        // Reports success at once on the calling thread, unlike ShareSDK, which first sends the
        // share to the platform.
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(sp.params));
    }

    public void authorize() {
        PlatformDb account = ACCOUNTS.get(name);
        if (account == null) {
            listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException(name + " 未登录"));
            return;
        }
        db = account;
        listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    public void showUser(String account) {
        // Ignores the account and only signs in, so no user details come back as they do in
        // ShareSDK.
        authorize();
    }

    public static class ShareParams {

        final Map<String, Object> params = new HashMap<String, Object>();

        public Object get(String key) {
            return params.get(key);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setTitleUrl(String url) {
            params.put("titleUrl", url);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSiteUrl(String url) {
            params.put("siteUrl", url);
        }

        public void setImageUrl(String url) {
            params.put("imageUrl", url);
        }
    }
}
