/*
 * Exercises SearchActivity: live matching as text is typed, and opening details either from a
 * tapped row or from a lone match. It also covers the saved history shown as chips, and the clear,
 * help and keyboard-driven layout changes. Tests seed the SearchKey table through its ORMLite DAO
 * before the activity opens, then read it back to see what a search saved. row() and
 * ViewGroupAssert are package-visible and reused by the other search tests.
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.jccube.database.DatabaseHelper;
import com.alteto.jccube.database.SearchKey;
import com.alteto.jccube.utils.PrefUtil;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTestCase {

    /**
     * Guids of products M001 and M003; shared so the dialog and voice tests can check which
     * product a details intent names.
     */
    static final String M001 = "c344fcf3d8fe403fb7e2a0e415afb2ce";
    static final String M003 = "abbe4d0971884bcfa3a23d63407ddc3f";

    private SearchActivity open(String key) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("key", key)).setup().get();
    }

    private Dao<SearchKey, Integer> keys() throws Exception {
        return DatabaseHelper.getHelper(app).getDao(SearchKey.class);
    }

    private void saveKey(String key) throws Exception {
        SearchKey k = new SearchKey();
        k.setKey(key);
        keys().create(k);
    }

    /**
     * Asks the adapter for a new view at that position instead of reading the ListView's children,
     * so it works even if the list was never laid out.
     */
    static String row(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void typingListsMatchesAndTappingOneSavesTheTermNewestFirst() throws Exception {
        saveKey("价格");
        saveKey("m00");
        SearchActivity activity = open("");
        ((EditText) activity.findViewById(R.id.key_edit)).setText("价格");
        settle();
        ListView list = activity.findViewById(R.id.product_list);
        // 价格 matches two products, and while a term is typed the history panel stays hidden.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("M001 居民消费价格指数", row(list, 0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.history_container_parent).getVisibility());

        // Position 1 is the second match, M003; tapping it starts details with the product's name
        // and finishes the search screen.
        list.performItemClick(null, 1, 1);
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(M003, details.getStringExtra("guid"));
        assertEquals("工业生产者出厂价格指数", details.getStringExtra("name"));
        assertTrue(activity.isFinishing());
        // Still two rows, with 价格 first by descending id: the repeated term is not duplicated but
        // ends up as the newest row.
        List<SearchKey> saved = keys().queryBuilder().orderBy("id", false).query();
        assertEquals(2, saved.size());
        assertEquals("价格", saved.get(0).getKey());
    }

    @Test
    public void aSingleMatchOpensItsDetails() throws Exception {
        // The lower-case term has exactly one match, so details open without a tap and the term is
        // still saved.
        SearchActivity activity = open("jmxf");
        settle();
        Intent details = nextStarted();
        assertEquals(M001, details.getStringExtra("guid"));
        assertEquals("居民消费价格指数", details.getStringExtra("name"));
        assertEquals("jmxf", keys().queryForAll().get(0).getKey());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyShowsNewestEightChipsThatSearchAgainAndDeleteClearsThem() throws Exception {
        // Nine keys are saved (k1 to k7, jmxf, 价格); only the newest eight show, so k1 drops out
        // and k2 is last.
        for (int i = 1; i <= 7; i++) {
            saveKey("k" + i);
        }
        saveKey("jmxf");
        saveKey("价格");
        SearchActivity activity = open("");
        ViewGroupAssert chips = new ViewGroupAssert(activity.findViewById(R.id.history_container));
        assertEquals(8, chips.count());
        assertEquals("价格", chips.text(0));
        assertEquals("k2", chips.text(7));
        // Chips 0 to 3 share a top edge and chip 4 sits lower, so the container wraps after four
        // chips per row.
        assertEquals(chips.child(0).getTop(), chips.child(3).getTop());
        assertTrue(chips.child(4).getTop() > chips.child(0).getTop());

        // Tapping a chip fills the box and searches. 价格 has two matches, so nothing starts. jmxf,
        // chip 1, has one match and opens M001 directly.
        chips.child(0).performClick();
        settle();
        assertEquals("价格", ((EditText) activity.findViewById(R.id.key_edit)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.product_list)).getAdapter().getCount());
        assertTrue(allStarted().isEmpty());

        chips.child(1).performClick();
        settle();
        List<Intent> opened = allStarted();
        assertEquals(1, opened.size());
        assertEquals(M001, opened.get(0).getStringExtra("guid"));

        // The delete icon empties both the table and the chip container and hides the history
        // title.
        activity.findViewById(R.id.delete_image).performClick();
        assertEquals(0, keys().countOf());
        assertEquals(0, chips.count());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.history_title).getVisibility());
    }

    @Test
    public void clearHelpAndKeyboardMoveTheScreenParts() {
        // The help text goes into preferences and app.onCreate() is rerun, so the activity reads
        // it when it starts.
        PrefUtil.putString(app, "help", "按代码或简拼搜索");
        app.onCreate();
        SearchActivity activity = open("价格");
        settle();
        View clear = activity.findViewById(R.id.clear_image);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing empties the box and the result list, hides the clear icon and brings the
        // history back.
        clear.performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.key_edit)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.product_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_container_parent).getVisibility());
        assertEquals(View.GONE, clear.getVisibility());

        activity.findViewById(R.id.about_image).performClick();
        View help = activity.findViewById(R.id.help_bg);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals("按代码或简拼搜索", ((TextView) activity.findViewById(R.id.help)).getText().toString());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        View root = activity.findViewById(R.id.root_view);
        View voice = activity.findViewById(R.id.speech_voice_layout);
        // Laying out the root at 800 and then 400 high imitates the keyboard opening: the voice
        // panel moves to the horizontal centre with a top margin of 60. Back at 800, it returns to
        // the centre of its parent.
        root.layout(0, 0, 480, 800);
        root.layout(0, 0, 480, 400);
        RelativeLayout.LayoutParams shown = (RelativeLayout.LayoutParams) voice.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, shown.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(60, shown.topMargin);
        root.layout(0, 0, 480, 800);
        RelativeLayout.LayoutParams hidden = (RelativeLayout.LayoutParams) voice.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, hidden.getRules()[RelativeLayout.CENTER_IN_PARENT]);
    }

    /** The history chips of a container. */
    static class ViewGroupAssert {
        private final android.view.ViewGroup group;

        ViewGroupAssert(android.view.ViewGroup group) {
            this.group = group;
        }

        int count() {
            return group.getChildCount();
        }

        View child(int i) {
            return group.getChildAt(i);
        }

        /**
         * Casts each child to TextView, so it fails for any chip that is another kind of view.
         */
        String text(int i) {
            return ((TextView) group.getChildAt(i)).getText().toString();
        }
    }
}
