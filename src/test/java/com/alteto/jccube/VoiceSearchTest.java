/*
 * Checks push-to-talk voice search on the home, search and details screens. touch() sends one
 * synthetic MotionEvent to a view. speak() first queues words with SpeechRecognizer.hear, then
 * chains down, move and up on a button and runs the main looper so the result is delivered. The
 * tests then look at which activity started, or at the search box and list. A drag far enough from
 * the press point cancels, and a silent press starts nothing.
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.jccube.utils.PrefUtil;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VoiceSearchTest extends AppTestCase {

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the last argument of obtain is the meta state,
        // and the event is recycled once dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Holds the voice button, drags by dy, lets go, and takes the recogniser's answer. */
    static void speak(View button, float dy, String... words) {
        // With no words nothing is queued, which gives the silent case the screens must ignore.
        if (words.length > 0) {
            SpeechRecognizer.hear(words);
        }
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 10, 10 + dy);
        touch(button, MotionEvent.ACTION_UP, 10, 10 + dy);
        // Idling the main looper delivers results posted after release; callers still settle()
        // when a network search follows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeSendsWhatWasHeardToSearchUnlessCancelledOrSilent() {
        PrefUtil.putString(app, "tip", "提示");
        app.onCreate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = activity.findViewById(R.id.bottom_logo_anim);
        TextView key = activity.findViewById(R.id.key_edit);

        // Words from separate results are joined into one key, and exactly one activity starts for
        // them.
        speak(button, 0, "居民", "消费");
        List<Intent> opened = allStarted();
        assertEquals(1, opened.size());
        assertEquals("居民消费", opened.get(0).getStringExtra("key"));

        speak(button, 0, "价格");
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("价格", search.getStringExtra("key"));

        // A drag of 50 cancels and leaves the hint in place, while 40 still searches, so the
        // cancel distance lies between the two.
        speak(button, 50, "粗钢");
        assertNull(nextStarted());
        assertEquals("提示", key.getText().toString());

        speak(button, 40, "粗钢");
        assertEquals("粗钢", nextStarted().getStringExtra("key"));

        speak(button, 0);
        assertNull(nextStarted());
        assertEquals("提示", key.getText().toString());
    }

    @Test
    public void searchScreenSearchesWhatWasHeard() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View button = activity.findViewById(R.id.bottom_logo);
        View panel = activity.findViewById(R.id.speech_voice_layout);
        // Words are queued before the press, and the panel shows only while the button is held.
        SpeechRecognizer.hear("价", "格");
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, panel.getVisibility());
        settle();
        assertEquals("价格", ((EditText) activity.findViewById(R.id.key_edit)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.product_list)).getAdapter().getCount());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // A sideways move of 70 hides the panel while the finger is still down, so horizontal
        // drags cancel too.
        touch(button, MotionEvent.ACTION_MOVE, 80, 10);
        assertEquals(View.GONE, panel.getVisibility());

        // Heard text with a single match takes the same path as typing and opens M001 directly.
        speak(button, 0, "jmxf");
        settle();
        List<Intent> opened = allStarted();
        assertEquals(1, opened.size());
        assertEquals(SearchActivityTest.M001, opened.get(0).getStringExtra("guid"));
    }

    @Test
    public void detailsScreenSendsWhatWasHeardToSearch() {
        DetailsActivity activity = openDetails(SearchActivityTest.M001);
        View button = activity.findViewById(R.id.bottom_logo_anim);
        // A drag of 70 cancels on this screen as well.
        speak(button, 70, "用电量");
        assertNull(nextStarted());
        speak(button, 0, "居民", "消费");
        List<Intent> opened = allStarted();
        assertEquals(1, opened.size());
        assertEquals("居民消费", opened.get(0).getStringExtra("key"));
        speak(button, 0, "用电量");
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("用电量", search.getStringExtra("key"));
    }
}
