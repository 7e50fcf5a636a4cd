/*
 * Base of the Robolectric tests. Before each test it starts an ApiServer and points HttpUtil at it
 * through a system property, and it routes AsyncTask and EventBus work onto one paused executor.
 * After each test it undoes this and drops the database helper singleton. The helpers call the
 * server directly (api, login), open a settled DetailsActivity, and fake touches. Any action that
 * queues background work must be followed by settle() before results are asserted.
 */
package com.alteto.jccube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alteto.jccube.database.DatabaseHelper;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.PrefUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import apiserver.ApiServer;

/**
 * Runs each test against a fresh API server replacement, with the app's AsyncTasks on an executor
 * the test drives (settle()) and EventBus delivering on the posting thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;
    protected Application app;
    /**
     * Submitted tasks wait here until runAll; AsyncTask and EventBus share this one instance, so a
     * single settle() drains both.
     */
    protected final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        // This is cleared again in stopServer, so no test sees an earlier test's server URL.
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.url());
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Replaces EventBus's private static default instance by reflection, so getDefault()
        // returns a bus whose executor is the paused one.
        setStatic(EventBus.class, "defaultInstance", EventBus.builder().executorService(executor).build());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        executor.shutdownNow();
        // The helper is closed and the static field nulled, so the next test does not get this
        // test's closed instance back.
        DatabaseHelper.getHelper(app).close();
        setStatic(DatabaseHelper.class, "instance", null);
    }

    /** Runs the queued background work and the main looper until both are still. */
    protected void settle() {
        // The looper runs first because its messages may queue background tasks; runAll returns
        // how many tasks ran, and the loop repeats until none are left.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        // One last idle delivers whatever the final background tasks posted back to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts to the API server replacement as the app does, with the app's user fields. */
    protected JSONObject api(String path, Map<String, String> data) {
        // Request adds the user fields stored in preferences, so calls made after login() act as
        // that user.
        return JSONObject.parseObject(HttpUtil.postSync("http://203.0.113.10/api/v1/" + path + ".json",
                new Request(app, data).getParams()));
    }

    /** Signs in through the server and stores the user as LoginActivity does; returns the token. */
    protected String login(String openId, String nickname) {
        JSONObject user = api("users/wx_login", Map.of("openid", openId, "nickname", nickname));
        // The preference keys must match those the app reads; onCreate runs again so app-level
        // setup sees the newly stored user.
        PrefUtil.putString(app, "userId", user.getString("z_user_id"));
        PrefUtil.putString(app, "userToken", user.getString("z_token"));
        PrefUtil.putString(app, "nickname", nickname);
        app.onCreate();
        return user.getString("z_token");
    }

    protected DetailsActivity openDetails(String guid) {
        // An empty name is passed; setup() runs create, start and resume, and settle() lets the
        // screen's loading tasks finish before tests assert.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("guid", guid).putExtra("name", "")).setup().get();
        settle();
        return activity;
    }

    static Fragment shown(DetailsActivity activity) {
        // vFrame holds the fragment the details screen chose for the product's type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.vFrame);
    }

    protected Intent nextStarted() {
        // Each call consumes one queued intent and returns null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Every activity started since the last look, oldest first. */
    protected List<Intent> allStarted() {
        List<Intent> started = new ArrayList<>();
        // Drains the queue, so a later allStarted() only sees activities started after this call.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            started.add(intent);
        }
        return started;
    }

    /** A finger's tap on the middle of the view, dispatched through the activity's window. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Coordinates are window-relative, matching dispatch through the activity; both events
            // share time t, so this is a tap and never a long press.
            MotionEvent event = MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the click handlers the UP event posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver is used because the fields are static; setAccessible lets private fields
        // be written.
        field.set(null, value);
    }
}
