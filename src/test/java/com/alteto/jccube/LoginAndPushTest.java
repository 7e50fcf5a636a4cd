/*
 * Drives the login screen and the push receiver under Robolectric and checks what each leaves
 * behind. signIn builds a fresh LoginActivity, clicks one platform button and lets pending work
 * settle. It then returns the stored user id, so repeated calls can compare accounts across
 * platforms. opened broadcasts a notification-opened intent carrying a JSON extra and returns the
 * next started activity, or null. A null result is how the push test tells a routed payload from a
 * rejected one. The last test only checks that WebViewActivity loads the url it was given.
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.SessionManager;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginAndPushTest extends AppTestCase {

    /**
     * Returns the userId saved in preferences once login has finished; the isFinishing assertion
     * fails the test if the click did not complete a login after settle().
     */
    private String signIn(int button) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(button).performClick();
        settle();
        assertTrue(activity.isFinishing());
        return PrefUtil.getString(app, "userId");
    }

    @Test
    public void eachPlatformSignsInThroughItsOwnLoginAndTheUserIsKept() {
        // All three platforms get the same openid, so the distinct ids below show accounts are
        // kept apart per platform, and a second WeChat login must return the first id.
        for (String platform : new String[] {Wechat.NAME, SinaWeibo.NAME, QQ.NAME}) {
            Platform.setAccount(platform, "open-1", "access", "小王", null);
        }
        String wx = signIn(R.id.wx_login);
        assertEquals("小王", PrefUtil.getString(app, "nickname"));
        assertTrue(PrefUtil.getString(app, "userToken").length() > 0);
        assertTrue(SessionManager.getInstance(app).isLogin());
        String wb = signIn(R.id.wb_login);
        String qq = signIn(R.id.qq_login);
        assertNotEquals(wx, wb);
        assertNotEquals(wb, qq);
        assertEquals(wx, signIn(R.id.wx_login));

        // With the QQ account cleared, the click is expected to show a dialog instead of signing
        // in; the check runs without settle().
        Platform.setAccount(QQ.NAME, null, null, null, null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.qq_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private Intent opened(String extra) {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(push);
        // Runs the queued broadcast on the main looper so the receiver has already started its
        // activity when nextStarted() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void openedPushOpensProductsAndValidPagesOnly() {
        Intent details = opened("{\"type\":\"info\",\"guid\":\"G7\"}");
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("G7", details.getStringExtra("guid"));
        // A product push carries no name, so the details intent holds an empty one; NEW_TASK is
        // required because the start comes from a receiver context, not an activity.
        assertEquals("", details.getStringExtra("name"));
        assertTrue((details.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent web = opened("{\"type\":\"web\",\"url\":\"https://example.org/news?id=1\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/news?id=1", web.getStringExtra("url"));

        // A javascript: url, text that is not a url, an unknown type and JSON that does not parse
        // must each start nothing.
        assertNull(opened("{\"type\":\"web\",\"url\":\"javascript:alert(1)\"}"));
        assertNull(opened("{\"type\":\"web\",\"url\":\"not a url\"}"));
        assertNull(opened("{\"type\":\"coupon\",\"guid\":\"G7\"}"));
        assertNull(opened("{type"));
    }

    @Test
    public void webPageLoadsItsUrl() {
        String url = server.url() + "/h5/index.html?to=web";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", url)).setup().get();
        // The WebView is taken as the first child of the content frame, so this test depends on it
        // being placed there directly.
        WebView page = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
