/*
 * Checks the two other hosts of the search list: the input dialog MainActivity shows, and
 * SearchActivityFragment placed in a bare FragmentActivity. Both must search what the key_edit box
 * holds, list the two 价格 matches and start details for the chosen row. The second test builds the
 * host layout by hand, so the fragment can only count on views with ids root_view and key_edit.
 */
package com.alteto.jccube;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchDialogTest extends AppTestCase {

    @Test
    public void searchDialogListsMatchesAndOpensDetails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showInputDialog();
        settle();
        // The dialog is found by its fragment tag, and its views are looked up on the Dialog, not
        // on the activity.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("input_fragment");
        ((EditText) fragment.getDialog().findViewById(R.id.key_edit)).setText("价格");
        settle();
        ListView list = fragment.getDialog().findViewById(R.id.product_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("M001 居民消费价格指数", SearchActivityTest.row(list, 0));

        list.performItemClick(null, 0, 0);
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(SearchActivityTest.M001, details.getStringExtra("guid"));
        assertEquals("居民消费价格指数", details.getStringExtra("name"));
    }

    @Test
    public void searchFragmentSearchesWhatItsHostBoxHolds() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setId(R.id.root_view);
        EditText key = new EditText(host);
        key.setId(R.id.key_edit);
        root.addView(key);
        host.setContentView(root);
        // newInstance is given the host so the fragment can use the host's key_edit; commitNow
        // makes getView() ready for the lines below.
        SearchActivityFragment fragment = SearchActivityFragment.newInstance(host);
        host.getSupportFragmentManager().beginTransaction().add(R.id.root_view, fragment).commitNow();

        key.setText("价格");
        settle();
        ListView list = fragment.getView().findViewById(R.id.product_list);
        assertEquals(2, list.getAdapter().getCount());
        View button = fragment.getView().findViewById(R.id.bottom_logo);
        // The second phrase replaces the first rather than joining it: the box ends as 价格, and the
        // list still holds the 价格 matches.
        VoiceSearchTest.speak(button, 0, "居民", "消费");
        VoiceSearchTest.speak(button, 0, "价格");
        assertEquals("价格", key.getText().toString());
        settle();
        list.performItemClick(null, 1, 1);
        assertEquals(SearchActivityTest.M003, nextStarted().getStringExtra("guid"));
    }
}
