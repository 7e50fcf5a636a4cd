/*
 * Covers SingleImageFragment and MoreImageFragment on the details screen. This includes image
 * loading, the comment count and paging, opening the large view, saving the picture on a long
 * press, sharing, and per-page comments. comments(), press() and text() are shared with the other
 * tests. Comments are seeded through the server as the signed-in user, so login() must run before
 * comment().
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alteto.jccube.Po.ImageItem;
import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ImageFragmentsTest extends AppTestCase {

    /**
     * Posts n comments c1..cn on item itemId as the stored user, so login() must come first.
     */
    void comment(String itemId, int n) {
        for (int i = 1; i <= n; i++) {
            api("comments/create", Map.of("cmtable_type", "chart", "cmtable_id", itemId, "content", "c" + i));
        }
    }

    static BaseAdapter comments(Fragment fragment) {
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.comment_list)).getRefreshableView();
        // The cast relies on the pull-to-refresh list having a header or footer, which makes
        // ListView wrap the fragment's adapter in a HeaderViewListAdapter.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    JSONArray items(String guid) {
        // The same size parameter the app sends, so p_url matches what the app loaded.
        return api("products/info", Map.of("guid", guid, "size", ScreenUtil.getScreen(app))).getJSONArray("z_items");
    }

    /** A tap, or with holdMs a long press, at one point of the view. */
    static void press(View view, long holdMs) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Idling the looper for holdMs lets the view's delayed long-press callback fire; with 0
        // nothing fires and the UP makes it a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs + 10, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** Robolectric's WebView ignores layout (it stays 0x0): give it the size a device would. */
    static void sizeWebView(View webView) {
        // 320x240 gives a nonzero area to draw into when saving the picture.
        webView.setRight(webView.getLeft() + 320);
        webView.setBottom(webView.getTop() + 240);
    }

    /** The saved picture is toasted and handed to the media scanner. */
    void assertImageSaved() {
        assertEquals("成功保存到相册！", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The save ends with a media-scan broadcast; the file must be a nonempty .jpg with no
        // colon in its name.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertTrue(saved.getName().endsWith(".jpg") && !saved.getName().contains(":") && saved.length() > 0);
    }

    @Test
    public void singleImageShowsImagePagesCommentsOpensLargeViewSavesAndShares() {
        login("u1", "小李");
        comment("101", 12);
        DetailsActivity activity = openDetails(SearchActivityTest.M001);
        Fragment fragment = shown(activity);
        String pUrl = items(SearchActivityTest.M001).getJSONObject(0).getString("p_url");
        WebView image = activity.findViewById(R.id.image_webview);
        assertTrue(shadowOf(image).getLastLoadData().data.contains("src=\"" + pUrl + "\""));
        // With 12 comments the first page holds 10, and reaching the last item loads the other 2.
        assertEquals("共12条评论", text(activity.getWindow().getDecorView(), R.id.total_count));
        assertEquals(10, comments(fragment).getCount());
        ((SingleImageFragment) fragment).onLastItemVisible();
        settle();
        assertEquals(12, comments(fragment).getCount());

        // A tap opens the large view as type single with ImageItem 101.
        press(activity.findViewById(R.id.image_btn), 0);
        Intent large = nextStarted();
        assertEquals(DetailsHorizontalActivity.class.getName(), large.getComponent().getClassName());
        assertEquals("single", large.getStringExtra("type"));
        assertEquals(101, ((ImageItem) large.getSerializableExtra("image_url")).getId());

        sizeWebView(image);
        // A one-second hold is a long press, which saves the picture.
        press(activity.findViewById(R.id.image_btn), 1000);
        assertImageSaved();

        activity.findViewById(R.id.vFrame).findViewById(R.id.share_qq).performClick();
        Platform.ShareParams sent = ShareSDK.getPlatform(QQ.NAME).getReceived();
        assertEquals("居民消费价格指数", sent.get("title"));
        // The shared image is the first item's p_url that the WebView loaded.
        assertEquals(pUrl, sent.get("imageUrl"));
    }

    @Test
    public void multipleImagesPageWithDotsReloadCommentsAndOpenLargeViewAtThePage() {
        login("u1", "小李");
        // Items 103, 104 and 105 are the three pages; the first page shows its 2 comments.
        comment("103", 2);
        comment("104", 1);
        comment("105", 1);
        PrefUtil.putBoolean(app, "show_top", false);
        DetailsActivity activity = openDetails(SearchActivityTest.M003);
        Fragment fragment = shown(activity);
        View root = fragment.getView();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ViewGroup dots = activity.findViewById(R.id.ll);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals("1/3", text(activity.getWindow().getDecorView(), R.id.page_index));
        assertEquals("共2条评论", text(activity.getWindow().getDecorView(), R.id.total_count));
        BaseAdapter listed = comments(fragment);
        // Votes on two rows of the first page each raise that comment's count to 1.
        listed.getView(0, null, null).findViewById(R.id.up).performClick();
        listed.getView(1, null, null).findViewById(R.id.up).performClick();
        settle();
        assertEquals("1", text(listed.getView(0, null, null), R.id.up_count));
        assertEquals("1", text(listed.getView(1, null, null), R.id.up_count));

        pager.setCurrentItem(1, false);
        // Runs page 1's background work without idling the looper, so its results are delivered
        // only during the settle after page 2 is chosen.
        executor.runAll();
        pager.setCurrentItem(2, false);
        settle();
        assertEquals("3/3", text(activity.getWindow().getDecorView(), R.id.page_index));
        // The dot for the current page is disabled and the others enabled; the comment list now
        // holds item 105's single comment.
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
        assertEquals("共1条评论", text(activity.getWindow().getDecorView(), R.id.total_count));
        assertEquals(1, comments(fragment).getCount());

        View page = ((ViewGroup) pager.findViewWithTag(2)).getChildAt(0);
        // A tap on page 2 opens the large view as type multiple at index 2 with all three images.
        press(page, 0);
        Intent large = nextStarted();
        assertEquals("multiple", large.getStringExtra("type"));
        assertEquals(2, large.getIntExtra("index", -1));
        assertEquals(3, ((ArrayList<?>) large.getSerializableExtra("images")).size());

        sizeWebView(page);
        press(page, 1000);
        assertImageSaved();

        root.findViewById(R.id.share_sina).performClick();
        // Sharing uses the current page's image, the third item.
        assertEquals(items(SearchActivityTest.M003).getJSONObject(2).getString("p_url"),
                ShareSDK.getPlatform(SinaWeibo.NAME).getReceived().get("imageUrl"));

        tap(activity, root.findViewById(R.id.input_comment));
        Intent write = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());
        // The comment screen is started for the current page's item, 105.
        assertEquals("105", write.getStringExtra("image_id"));
    }
}
