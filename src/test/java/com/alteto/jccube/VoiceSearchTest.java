package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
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
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Holds the voice button, drags by dy, and lets go. */
    static void speak(View button, String words, float dy) {
        if (words != null) {
            SpeechRecognizer.hear(words);
        }
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 10, 10 + dy);
        touch(button, MotionEvent.ACTION_UP, 10, 10 + dy);
    }

    @Test
    public void homeSendsWhatWasHeardToSearchUnlessCancelledOrSilent() {
        PrefUtil.putString(app, "tip", "提示");
        app.onCreate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = activity.findViewById(R.id.bottom_logo_anim);
        TextView key = activity.findViewById(R.id.key_edit);

        speak(button, "价格", 0);
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("价格", search.getStringExtra("key"));

        speak(button, "粗钢", 50);
        assertNull(nextStarted());
        assertEquals("提示", key.getText().toString());

        speak(button, "粗钢", 40);
        assertEquals("粗钢", nextStarted().getStringExtra("key"));

        speak(button, null, 0);
        assertNull(nextStarted());
        assertEquals("提示", key.getText().toString());
    }

    @Test
    public void searchScreenSearchesWhatWasHeard() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View button = activity.findViewById(R.id.bottom_logo);
        View panel = activity.findViewById(R.id.speech_voice_layout);
        SpeechRecognizer.hear("价格");
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, panel.getVisibility());
        settle();
        assertEquals("价格", ((EditText) activity.findViewById(R.id.key_edit)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.product_list)).getAdapter().getCount());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 80, 10);
        assertEquals(View.GONE, panel.getVisibility());

        speak(button, "jmxf", 0);
        settle();
        List<Intent> opened = allStarted();
        assertEquals(1, opened.size());
        assertEquals(SearchActivityTest.M001, opened.get(0).getStringExtra("guid"));
    }

    @Test
    public void detailsScreenSendsWhatWasHeardToSearch() {
        DetailsActivity activity = openDetails(SearchActivityTest.M001);
        View button = activity.findViewById(R.id.bottom_logo_anim);
        speak(button, "用电量", 70);
        assertNull(nextStarted());
        speak(button, "用电量", 0);
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("用电量", search.getStringExtra("key"));
    }
}
