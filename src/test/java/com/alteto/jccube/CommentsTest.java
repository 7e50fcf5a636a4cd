/*
 * Drives the comment screen end to end: validation, the login gate, posting, replies, logout,
 * voting and an expired token. write() builds a CommentActivity from the intent the details screen
 * started, types, sends and settles. deliver() then passes its result to the details screen by
 * hand, because the test harness does not route results between activities. row() re-binds list
 * rows, so each check reads current data.
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.jccube.Po.Comment;
import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.SessionManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTestCase {

    /**
     * Reusing the intent the details screen started keeps extras such as is_reply and the target
     * comment intact.
     */
    private CommentActivity write(Intent intent, String text) {
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.comment_content)).setText(text);
        activity.findViewById(R.id.send_btn).performClick();
        settle();
        return activity;
    }

    /** Hands the comment screen's result back to the details screen, as the system does. */
    private void deliver(DetailsActivity details, ShadowActivity.IntentForResult request, CommentActivity done) {
        ShadowActivity shadow = shadowOf(done);
        // A result is only meaningful once the comment screen has finished, so this is asserted
        // before handing it over.
        assertTrue(done.isFinishing());
        // The original request intent is passed back, so the details screen sees request code 200
        // as it would from the system.
        shadowOf(details).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** A fresh row of the comment list, bound by its adapter. */
    private View row(DetailsActivity details, int position) {
        ListView list = ((PullToRefreshListView) shown(details).getView().findViewById(R.id.comment_list)).getRefreshableView();
        // A null convertView makes the adapter inflate and bind a new row, so a row fetched after
        // a delivery reflects the updated list.
        return ImageFragmentsTest.comments(shown(details)).getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void commentIsCheckedThenNeedsLoginThenComesBackFirstAndRepliesNameTheirTarget() {
        // show_top false keeps the tutorial overlay hidden, so the window-dispatched tap reaches
        // input_comment.
        PrefUtil.putBoolean(app, "show_top", false);
        DetailsActivity details = openDetails(SearchActivityTest.M001);
        tap(details, details.findViewById(R.id.input_comment));
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        // The details screen starts the comment screen for a result under request code 200.
        assertEquals(200, request.requestCode);

        // With empty text, send only toasts and the screen stays open; the title shows the
        // plain-comment heading.
        CommentActivity comment = write(request.intent, "");
        assertEquals("写跟帖", text(comment.getWindow().getDecorView(), R.id.title));
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.comment_content)).setText("好图");
        // The counter shows length/140, so two characters give "2/140"; clearing the text swaps it
        // for the empty-content message.
        assertEquals("2/140", text(comment.getWindow().getDecorView(), R.id.count));
        ((EditText) comment.findViewById(R.id.comment_content)).setText("");
        assertEquals("评论内容不能为空。", text(comment.getWindow().getDecorView(), R.id.count));

        // Not signed in, so send opens LoginActivity instead of posting, and the comment screen
        // stays open.
        comment = write(request.intent, "好图");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(comment.isFinishing());

        // After signing in, the same request succeeds, and the delivered comment appears first in
        // the list with the stored nickname.
        login("u1", "小李");
        deliver(details, request, write(request.intent, "好图"));
        assertEquals("好图", text(row(details, 0), R.id.comment_content));
        assertEquals("小李", text(row(details, 0), R.id.nickname));

        // The reply button starts the comment screen for a result with is_reply set, and its title
        // names the author being answered.
        row(details, 0).findViewById(R.id.reply).performClick();
        request = shadowOf(details).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("is_reply", false));
        CommentActivity reply = write(request.intent, "同意");
        assertEquals("回复小李", text(reply.getWindow().getDecorView(), R.id.title));
        // The finished screen returns the posted Comment serialized in its result intent.
        Comment sent = (Comment) shadowOf(reply).getResultIntent().getSerializableExtra("comment");
        assertEquals("同意", sent.getContent());
        deliver(details, request, reply);
        assertEquals("同意", text(row(details, 0), R.id.comment_content));
        // Item 101 is M001's chart; the server's list confirms the reply recorded its target's
        // nickname.
        List<?> listed = api("comments/list", Map.of("cmtable_id", "101", "cmtable_type", "chart", "page", "1")).getJSONArray("z_comments");
        assertEquals("小李", ((com.alibaba.fastjson.JSONObject) listed.get(0)).getString("to_nickname"));

        // An intent without is_reply is treated as a plain comment, and with the stored login it
        // posts and finishes.
        assertTrue(write(new Intent().putExtra("image_id", "101"), "无回复标志").isFinishing());
    }

    @Test
    public void logoutButtonForgetsTheUser() {
        login("u1", "小李");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, new Intent()).setup().get();
        assertEquals("小李", text(comment.getWindow().getDecorView(), R.id.nickname));
        View logout = comment.findViewById(R.id.logout_btn);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // Logout clears both the session and the stored userId, and hides its own button.
        logout.performClick();
        assertFalse(SessionManager.getInstance(app).isLogin());
        assertNull(PrefUtil.getString(app, "userId"));
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void voteNeedsLoginThenShowsTheScoreOnceAndIsNotSentTwice() {
        // u1 posts a comment, then preferences are wiped and onCreate reruns, so the details
        // screen opens signed out.
        login("u1", "小李");
        api("comments/create", Map.of("cmtable_type", "chart", "cmtable_id", "101", "content", "看涨"));
        PrefUtil.clearPreferences(app);
        app.onCreate();
        DetailsActivity details = openDetails(SearchActivityTest.M001);
        // Voting while signed out opens the login screen instead of sending.
        row(details, 0).findViewById(R.id.up).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After u2 signs in, the same stale row's vote button is pressed again and now succeeds.
        login("u2", "小张");
        row(details, 0).findViewById(R.id.up).performClick();
        settle();
        assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
        View voted = row(details, 0);
        // A fresh row shows the count 1 and the highlighted up_2 icon.
        assertEquals("1", text(voted, R.id.up_count));
        assertEquals(R.drawable.up_2, shadowOf(((ImageView) voted.findViewById(R.id.up)).getDrawable()).getCreatedFromResId());

        // A second vote on the voted row must not toast again, which shows no second request
        // reached a reply.
        int toasts = ShadowToast.shownToastCount();
        voted.findViewById(R.id.up).performClick();
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void staleTokenLogsOutAndClosesTheOpenScreens() {
        login("u1", "小李");
        // The second sign-in's token is not stored, so the app keeps the first one, which the
        // server now rejects.
        api("users/wx_login", Map.of("openid", "u1", "nickname", "小李"));
        DetailsActivity details = openDetails(SearchActivityTest.M001);
        // A second open screen checks that logout closes every screen, not just the current one.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        // Posting with the old token makes the app ask for a new login, clear the token and
        // session, broadcast "logout", and finish both open screens.
        write(new Intent().putExtra("is_reply", false).putExtra("image_id", "101"), "过期了");
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(PrefUtil.getString(app, "userToken"));
        assertFalse(SessionManager.getInstance(app).isLogin());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "logout".equals(i.getAction())));
        assertTrue(details.isFinishing());
        assertTrue(search.isFinishing());
    }
}
