/*
 * Checks MainActivity's start-up against the test server: restoring the session from preferences,
 * filling the search hint, help text, H5 address and counts, routing links in the hot WebView, and
 * the update dialog. open() builds the activity through setup() and keeps its controller, so
 * close() can pause, stop and destroy it. Each test calls close() at its end. settle() lets
 * background requests finish before the assertions that depend on server answers.
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.alteto.jccube.database.AppVersion;
import com.alteto.jccube.database.DatabaseHelper;
import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    /**
     * Set by open() and read by close(), so only one activity per test is driven through it at a
     * time.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startRestoresSessionAndShowsHome() {
        // Preferences are written before app.onCreate() is rerun, so the session is rebuilt from
        // them as on a cold start.
        PrefUtil.putString(app, "userId", "7");
        PrefUtil.putString(app, "userToken", "t");
        PrefUtil.putString(app, "tip", "上次的提示");
        app.onCreate();
        assertTrue(SessionManager.getInstance(app).isLogin());

        MainActivity activity = open();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main") instanceof MainActivityFragment);
        // No settle() has run yet, so the stored tip is still shown before any server answer can
        // replace it.
        assertEquals("上次的提示", ((TextView) activity.findViewById(R.id.key_edit)).getText().toString());
        close();
    }

    @Test
    public void homeShowsServerSettingsAndCounts() {
        MainActivity activity = open();
        settle();
        // After the settings answer, the server's tip replaces the stored one in both the search
        // box and preferences.
        String tip = "试试搜索：M001 / JMXFJGZS / 价格指数";
        assertEquals(tip, ((TextView) activity.findViewById(R.id.key_edit)).getText().toString());
        assertEquals(tip, PrefUtil.getString(app, "tip"));
        assertTrue(PrefUtil.getString(app, "help").startsWith("可按产品代码"));
        assertEquals(server.url() + "/h5/index.html", PrefUtil.getString(app, "H5"));
        assertEquals(server.url() + "/h5/index.html", SessionManager.getInstance(app).getH5());
        WebView hot = activity.findViewById(R.id.hot_webview);
        assertEquals(server.url() + "/h5/index.html", shadowOf(hot).getLastLoadedUrl());
        // The count text carries the product count (13) and the item count (20) of the test
        // catalogue.
        assertEquals("云端已收录13条数据,20张图片。", ((TextView) activity.findViewById(R.id.count)).getText().toString());
        close();
    }

    @Test
    public void hotPageLinksOpenDetailsOrWebPage() {
        MainActivity activity = open();
        WebView hot = activity.findViewById(R.id.hot_webview);
        String page = server.url() + "/h5/index.html";
        // A true return means the app handled the link itself: to=info with a guid opens details,
        // and to=web opens the whole url in WebViewActivity.
        assertTrue(shadowOf(hot).getWebViewClient().shouldOverrideUrlLoading(hot, page + "?to=info&guid=G1"));
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("G1", details.getStringExtra("guid"));

        shadowOf(hot).getWebViewClient().shouldOverrideUrlLoading(hot, page + "?to=web&id=3");
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page + "?to=web&id=3", web.getStringExtra("url"));

        // A link with no to= parameter is left alone, so no activity starts.
        shadowOf(hot).getWebViewClient().shouldOverrideUrlLoading(hot, page + "?guid=G1");
        assertNull(nextStarted());
        close();
    }

    /**
     * Opens the screen, waits for the version check, expects the 1.1.0 dialog and presses one
     * button. Closing afterwards lets the next call open a fresh activity in the same test.
     */
    private void answerUpdateDialog(int button) {
        open();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 (1.1.0)", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        settle();
        close();
    }

    @Test
    public void updateDialogOffersNewVersionUntilIgnored() throws Exception {
        answerUpdateDialog(DialogInterface.BUTTON_POSITIVE);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(server.url() + "/files/jccube-2.apk", install.getDataString());

        answerUpdateDialog(DialogInterface.BUTTON_NEGATIVE);
        // Ignoring stores the offered version code 2 as the first AppVersion row, and no install
        // intent starts.
        assertEquals(2, DatabaseHelper.getHelper(app).getDao(AppVersion.class).queryForAll().get(0).getVerCode());
        assertNull(nextStarted());

        // reset() clears earlier dialogs, so getLatestDialog() stays null unless this third start
        // shows a new one; the stored code 2 must suppress it.
        ShadowDialog.reset();
        open();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        close();
    }

    @Test
    public void taskWithoutNetworkToastsIt() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline; the task must toast
        // instead and leave the count text without the server's wording.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = open();
        settle();
        assertEquals("网络未开启", ShadowToast.getTextOfLatestToast());
        assertFalse(((TextView) activity.findViewById(R.id.count)).getText().toString().startsWith("云端"));
        close();
    }
}
