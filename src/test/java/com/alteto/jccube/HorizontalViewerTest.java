/*
 * Covers DetailsHorizontalActivity, the large viewer: the image it loads, showing and hiding the
 * share bar, sharing and closing, for single and multiple images. openFrom() taps the image on a
 * settled details screen, then builds the viewer from the intent that tap started. The tests check
 * the bar's state through its bottom margin.
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.jccube.view.SizeConvert;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HorizontalViewerTest extends AppTestCase {

    /** The large view as the details screen opens it with a tap on the image. */
    private DetailsHorizontalActivity openFrom(String guid, int page) {
        DetailsActivity details = openDetails(guid);
        View image = details.findViewById(R.id.image_btn);
        // A negative page means a single-image product whose image_btn is tapped. Otherwise the
        // pager moves to the page, and the page's first child, found by its index tag, is tapped.
        if (page >= 0) {
            ViewPager pager = details.findViewById(R.id.viewpager);
            pager.setCurrentItem(page);
            settle();
            image = ((ViewGroup) pager.findViewWithTag(page)).getChildAt(0);
        }
        ImageFragmentsTest.press(image, 0);
        // The viewer is built from the tapped screen's intent, so it gets exactly the extras a
        // real tap sends.
        DetailsHorizontalActivity activity = Robolectric.buildActivity(DetailsHorizontalActivity.class, nextStarted()).setup().get();
        settle();
        return activity;
    }

    private int shareBarBottomMargin(DetailsHorizontalActivity activity) {
        // The share bar's bottom margin is 0 while shown and -72 dp while hidden.
        return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.share_layout).getLayoutParams()).bottomMargin;
    }

    @Test
    public void singleImageShowsLargeTapTogglesShareBarSharesAndCloses() {
        DetailsHorizontalActivity activity = openFrom(SearchActivityTest.M001, -1);
        WebView large = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.vFrame).getView();
        // The large view loads HTML data that holds the image URL with size=lg.
        assertTrue(shadowOf(large).getLastLoadData().data.contains("/files/chart.png?id=101&size=lg"));
        assertEquals(0, shareBarBottomMargin(activity));

        // A tap on the large image hides the bar; at density 2.0 that is a margin of -144.
        ImageFragmentsTest.press(large, 0);
        settle();
        assertEquals(-SizeConvert.dip2px(activity, 72), shareBarBottomMargin(activity));

        activity.findViewById(R.id.share_kongjian).performClick();
        Platform.ShareParams sent = ShareSDK.getPlatform(QZone.NAME).getReceived();
        assertEquals("居民消费价格指数", sent.get("title"));
        // The shared image is the same chart, and only its size parameter may differ.
        assertTrue(((String) sent.get("imageUrl")).contains("/files/chart.png?id=101&size="));

        activity.findViewById(R.id.close_image).performClick();
        assertTrue(activity.isFinishing());

        // Opened with type pdf and no image extras; pressing the share buttons must leave it open.
        DetailsHorizontalActivity pdf = Robolectric.buildActivity(DetailsHorizontalActivity.class,
                new Intent(app, DetailsHorizontalActivity.class).putExtra("type", "pdf")).setup().get();
        pdf.findViewById(R.id.share_qq).performClick();
        pdf.findViewById(R.id.share_kongjian).performClick();
        assertFalse(pdf.isFinishing());
    }

    @Test
    public void multipleImagesOpenAtTheTappedPageAndShareIt() {
        DetailsHorizontalActivity activity = openFrom(SearchActivityTest.M003, 2);
        // Page index 2 is shown as the 1-based "3/3", and its WebView loads item 105 at large
        // size.
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.page_index)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        WebView page = (WebView) ((ViewGroup) pager.findViewWithTag(2)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("id=105&size=lg"));

        activity.findViewById(R.id.share_pengyou).performClick();
        Platform.ShareParams sent = ShareSDK.getPlatform(WechatMoments.NAME).getReceived();
        assertEquals("工业生产者出厂价格指数", sent.get("title"));
        // Sharing uses the current page's image, item 105.
        assertTrue(((String) sent.get("imageUrl")).contains("id=105&"));

        View dismiss = activity.findViewById(R.id.dismiss_image);
        ArrayList<View> words = new ArrayList<>();
        activity.findViewById(R.id.share_layout).findViewsWithText(words, "收起", View.FIND_VIEWS_WITH_TEXT);
        // The dismiss view lies exactly over the 收起 label's width and top, so a tap on its centre
        // lands on the label area.
        assertEquals(dismiss.getWidth(), words.get(0).getWidth());
        assertEquals(dismiss.getTop(), words.get(0).getTop());
        // Dispatched through the window, the tap hides the bar and leaves the viewer open.
        tap(activity, dismiss);
        settle();
        assertEquals(-SizeConvert.dip2px(activity, 72), shareBarBottomMargin(activity));
        assertFalse(activity.isFinishing());
    }
}
