package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.smartrcu.struct.SearchProgram;
import com.fenrotix.widget.MyAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** J20: search with live suggestions, a sort order and a results list; a hit opens EPGDialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /** Lines of the stand-ins' log written before this test began. */
    static int mark;

    /** The home screen after the first run (terms accepted, guide seen), with the stand-ins up. */
    static Activity home() throws Exception {
        AppHost.stubs();
        mark = AppHost.stubLog().size();
        AppHost.wifi();
        RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit()
                .putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
        ((RCUApplication) RuntimeEnvironment.getApplication()).setGuideShow(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps item of the side menu (LeftMenu.ITEM_*; the list's row 0 is its header). */
    static Activity menu(Activity from, int item) {
        ListView menu = (ListView) from.getWindow().getDecorView().findViewById(R.id.listView_behind_menu);
        menu.performItemClick(null, item + 1, 0);
        return AppHost.next();
    }

    /** Like AppHost.waitFor, and lets the app's delayed posts (postDelayed) come due. */
    static boolean waitFor(Callable<Boolean> cond, int seconds) throws Exception {
        return AppHost.waitWithClock(cond, seconds);
    }

    /** Whether a stand-in logged text since the test began. */
    static boolean logged(String text) throws Exception {
        List<String> log = AppHost.stubLog();
        for (String line : log.subList(mark, log.size()))
            if (line.contains(text))
                return true;
        return false;
    }

    @Test
    public void searchFromTheMenuWithSuggestionsSortAndHit() throws Exception {
        Activity a = menu(home(), LeftMenu.ITEM_SEARCH);
        assertTrue(a instanceof SearchActivity);
        final MyAutoCompleteTextView input = (MyAutoCompleteTextView) a.findViewById(R.id.search_input);
        final ListView list = (ListView) a.findViewById(R.id.listView);

        // with an empty field the suggestions are what is on now
        assertTrue(waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() > 0, 10));
        assertTrue(logged("GET /search/kbro/suggestion"));

        // typing asks for suggestions of the text typed
        input.setText("ocean");
        assertTrue(waitFor(() -> "Ocean Journey".equals(input.getAdapter().getItem(0)), 10));
        assertTrue(logged("GET /search/kbro/suggestion?q=ocean"));

        // the keyboard's search key searches, by start time
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10));
        assertTrue(logged("GET /search/kbro/search?nitid=21&batid=0&q=ocean&order=0"));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.programname)).getText().toString().startsWith("Ocean Journey"));
        assertTrue(((TextView) row.findViewById(R.id.channelinfo)).getText().toString().matches("6[01] (Movie One|Cinema HD)"));
        assertTrue(((TextView) row.findViewById(R.id.timeinfo)).getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d~\\d\\d:\\d\\d"));
        AppHost.screenshot(a, "search");

        // sort by channel number: the three orders are offered, the second one searches again
        a.findViewById(R.id.NavigateRight).performClick();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView orders = sort.getListView();
        assertEquals(3, orders.getCount());
        assertEquals("Channel number", orders.getItemAtPosition(1).toString());
        orders.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> logged("q=ocean&order=1"), 10));
        assertTrue(waitFor(() -> ((SearchProgram) list.getItemAtPosition(list.getCount() - 1)).channelnumber == 61, 10));
        assertEquals(60, ((SearchProgram) list.getItemAtPosition(0)).channelnumber);

        // a hit opens EPGDialog with the programme: a later one with its end and event id
        int pos = 0;
        SearchProgram p = (SearchProgram) list.getItemAtPosition(pos);
        while (((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.programname)).getText().toString().contains("("))
            p = (SearchProgram) list.getItemAtPosition(++pos);
        list.performItemClick(null, pos, pos);
        Intent dialog = shadowOf(a).getNextStartedActivity();
        assertEquals(EPGDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(String.valueOf(p.serviceid), dialog.getStringExtra("serviceid"));
        assertEquals(p.programname, dialog.getStringExtra("programname"));
        assertEquals(p.eventid, dialog.getStringExtra("eventid"));
        assertEquals(p.programrating, dialog.getStringExtra("programrating"));
        long start = Long.parseLong(dialog.getStringExtra("starttime"));
        long endt = Long.parseLong(dialog.getStringExtra("endtime"));
        assertEquals((p.duration) * 60L, endt - start);
        assertFalse(dialog.getBooleanExtra("isCurrent", false));
    }

    /** The tablet home's search box opens the screen with its keyword, which is searched at once. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void searchFromTheTabletHomeSearchBox() throws Exception {
        AppHost.stubs();
        mark = AppHost.stubLog().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("keyword", "city");
        final Activity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals("city", ((TextView) a.findViewById(R.id.search_input)).getText().toString());
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getCount() > 0, 10));
        assertTrue(logged("GET /search/kbro/search?nitid=21&batid=0&q=city&order=0"));
        assertEquals("Sort", ((TextView) a.findViewById(R.id.NavigateRight)).getText().toString());
        assertTrue(((ListView) a.findViewById(R.id.listView_behind_menu)).getCount() > LeftMenu.ITEM_SEARCH);
        AppHost.screenshot(a, "search_tablet");
    }
}
