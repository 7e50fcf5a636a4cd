/*
 * Checks that DetailsActivity picks a fragment by product type (multiple images, single image,
 * PDF). It also checks moving between related products by method calls and swipes, one history row
 * per product, the three-step tutorial, and sharing. fling() sends a timed gesture straight to a
 * view, and historyRows() counts ProductInfo rows in the app's database.
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alteto.jccube.database.DatabaseHelper;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.utils.PrefUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.Map;

import org.junit.Test;

public class DetailsActivityTest extends AppTestCase {

    /**
     * Product guids the test server knows.
     */
    static final String M002 = "9318c1aa943947149bc921e37e6e7f75";
    static final String M004 = "bdfb10b12a6f41039669b9c081d06836";
    static final String I003 = "b293e1e503ba4b3a94e94eb13318b2d6";
    static final String I004 = "35547a0d160d46209b20b62dd608be5f";
    static final String R002 = "ab9a0dffc49449bc9583c064f6ed6892";
    static final String R005 = "5e0b7d2c9a8f4c16b3d1e47a260f9c85";

    static String title(DetailsActivity activity) {
        return ((TextView) activity.findViewById(R.id.key_text)).getText().toString();
    }

    /** A quick vertical swipe: dy below 0 is up. */
    static void fling(View view, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        // Four y positions from 400 to 400+dy in thirds; for dy -300 they are 400, 300, 200, 100.
        int[] ys = {400, 400 + dy / 3, 400 + 2 * dy / 3, 400 + dy};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x stays at 100 and events are 10 ms apart, so 300 px in 30 ms reads as a fast swipe;
            // all events share downTime t.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    long historyRows(String guid) throws Exception {
        // Counts ProductInfo rows with this guid through the ORMLite query builder; the tests
        // expect exactly one per visited product.
        return DatabaseHelper.getHelper(app).getDao(ProductInfo.class).queryBuilder().where().eq("guid", guid).countOf();
    }

    @Test
    public void detailsShowTheProductByTypeAndMoveThroughRelatedOnesBothWays() throws Exception {
        // I004 is a multiple-image product, and opening it writes one history row.
        DetailsActivity activity = openDetails(I004);
        assertEquals("全社会用电量", title(activity));
        assertTrue(shown(activity) instanceof MoreImageFragment);
        assertEquals(1, historyRows(I004));

        ((MoreImageFragment) shown(activity)).up();
        settle();
        assertEquals("汽车产销量", title(activity));
        assertTrue(shown(activity) instanceof SingleImageFragment);
        // A swipe up on the image moves forward, as does onRefresh(null); a swipe down moves back.
        fling(activity.findViewById(R.id.image_btn), -300);
        settle();
        assertEquals("粗钢产量", title(activity));
        ((SingleImageFragment) shown(activity)).onRefresh(null);
        settle();
        assertEquals("全国商品房销售面积", title(activity));
        fling(activity.findViewById(R.id.image_btn), 300);
        settle();
        assertEquals("粗钢产量", title(activity));

        // Reopening I004 adds no duplicate row, and I003, reached only by moving between products,
        // was recorded too.
        openDetails(I004);
        assertEquals(1, historyRows(I004));
        assertEquals(1, historyRows(I003));
    }

    @Test
    public void pdfProductShowsItsPdf() {
        DetailsActivity activity = openDetails(M004);
        Fragment pdf = shown(activity);
        // PdfFragment's view is a WebView that loads the PDF from the test server's URL.
        assertTrue(pdf instanceof PdfFragment);
        assertEquals(server.url() + "/files/report.pdf", shadowOf((WebView) pdf.getView()).getLastLoadedUrl());
    }

    @Test
    public void tutorialStepsThroughThreeTapsOnceAndBackCloses() {
        DetailsActivity activity = openDetails(SearchActivityTest.M001);
        View top = activity.findViewById(R.id.top_layout);
        // The overlay starts visible; each tap on it reveals the next hint, and the third tap
        // hides it and stores show_top false.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.long_touch).getVisibility());
        top.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
        top.performClick();
        assertEquals(View.GONE, top.getVisibility());
        assertFalse(PrefUtil.getBoolean(app, "show_top", true));
        // Because the flag persists, another product opened later never shows the overlay.
        assertEquals(View.GONE, openDetails(M002).findViewById(R.id.top_layout).getVisibility());

        activity.findViewById(R.id.back_home).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheProductAndItsImageUnlessThePanelIsRaised() {
        DetailsActivity activity = openDetails(SearchActivityTest.M001);
        // The expected title, text and image come from the same products/info call the app makes,
        // with the app's screen size.
        JSONObject info = api("products/info", Map.of("guid", SearchActivityTest.M001, "size", com.alteto.jccube.utils.ScreenUtil.getScreen(app)));
        View panel = activity.findViewById(R.id.speech_layout);
        panel.findViewById(R.id.share_weixin).performClick();
        // getReceived returns the last ShareParams the platform was given.
        Platform.ShareParams sent = ShareSDK.getPlatform(Wechat.NAME).getReceived();
        assertEquals("居民消费价格指数", sent.get("title"));
        assertEquals(info.getJSONObject("z_product").getString("description"), sent.get("text"));
        assertEquals(info.getJSONArray("z_items").getJSONObject(0).getString("p_url"), sent.get("imageUrl"));

        // Swiping the panel up raises it; while raised, the share button sends nothing, so the
        // last received params stay the same object.
        fling(panel, -300);
        settle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrow_image).getVisibility());
        panel.findViewById(R.id.share_weixin).performClick();
        assertSame(sent, ShareSDK.getPlatform(Wechat.NAME).getReceived());

        // R002 is moved to its second page, then onRefresh moves on to R005.
        activity = openDetails(R002);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle();
        ((MoreImageFragment) shown(activity)).onRefresh(null);
        settle();
        assertEquals("社会融资规模跟踪", title(activity));
        activity.findViewById(R.id.speech_layout).findViewById(R.id.share_weixin).performClick();
        // The share uses R005's first image, so the page chosen on R002 does not carry over to the
        // next product.
        info = api("products/info", Map.of("guid", R005, "size", com.alteto.jccube.utils.ScreenUtil.getScreen(app)));
        assertEquals(info.getJSONArray("z_items").getJSONObject(0).getString("p_url"),
                ShareSDK.getPlatform(Wechat.NAME).getReceived().get("imageUrl"));
    }
}
