/*
 * Robolectric checks of the home screen on a phone and on a sw600dp-land tablet, against stubbed
 * servers reached over a stubbed Wi-Fi link. Each test calls start to seed the stored answers that
 * skip the terms and guide, and to mark where the stub log stands. It then calls launch to get a
 * home screen with an empty start queue. After that, each click is paired with next, which takes
 * the oldest queued start. Server traffic is checked with seen, which only reads stub log lines
 * written after that mark.
 */
package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.remoteplayer.SharingActivity;
import com.fenrotix.widget.MyAutoCompleteTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** J2-J6: home screen, unread count, side menu, ad banner, upgrade offer; phone and tablet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * TILES[i] is the screen that a click on BUTTONS[i] must open, so both arrays are paired by
     * index and must keep the same length and order.
     */
    private static final Class<?>[] TILES = {NotificationActivity.class, RecommendActivity.class, EPGChannelActivity.class,
            PVRActivity.class, SharingActivity.class, DeviceActivity.class, RCUActivity.class, VoiceActivity.class};
    private static final int[] BUTTONS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7};
    /**
     * Size of the stub log when start ran; seen searches only later lines, so requests from
     * earlier tests in the same process cannot satisfy a check.
     */
    private int mark;

    /**
     * Stops the application's connection helper after each test so its link does not run on into
     * the next test.
     */
    @After
    public void dropLink() {
        ((RCUApplication) RuntimeEnvironment.getApplication()).connectUtil().Stop();
    }

    @Test
    public void phoneHome() throws Exception {
        start();
        Activity home = launch();

        // J6: the pairing server reports 1.1, the app is 1.0: OK stores the answer and opens the store
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15));
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is the App_upgrade format string with the server's version "1.1"
        // filled in.
        assertEquals(String.format(home.getString(R.string.App_upgrade), "1.1"), shadowOf(upgrade).getMessage().toString());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the OK click, so the store intent and the saved
        // version exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.fenrotix.smartrcu", next().getDataString());
        assertEquals("1.1", home.getSharedPreferences("VersionPreference", 0).getString("version", null));

        // J3: two unread messages for this phone, on the home screen and in the menu; launcher badge cleared
        TextView count = (TextView) home.findViewById(R.id.notification_count);
        assertTrue(AppHost.waitFor(() -> count.getVisibility() == View.VISIBLE, 15));
        assertEquals("2", count.getText().toString());
        assertTrue(seen("notification GET api.rcu-service.example:50443/sd_get_unread_msg_count.php"));
        ListView menu = (ListView) home.findViewById(R.id.listView_behind_menu);
        assertEquals("2", badge(menu));
        // The launcher badge broadcast must carry COUNT 0; the -1 default means a broadcast
        // without the extra can never match.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                i.getAction().equals("com.htc.launcher.action.SET_NOTIFICATION") && i.getIntExtra("com.htc.launcher.extra.COUNT", -1) == 0));
        // a pushed message raises the stored count and MESSAGE_UPDATE refreshes both
        home.getSharedPreferences("MessagePreference", 0).edit().putInt("Notification", 3).commit();
        home.sendBroadcast(new Intent(BaseActivity.MESSAGE_UPDATE));
        // The condition never holds, so this only gives the broadcast time to be handled; the
        // result is ignored.
        AppHost.waitFor(() -> false, 1);
        assertEquals("3", count.getText().toString());
        assertEquals("3", badge(menu));

        // J2: the tiles and the settings button
        for (int i = 0; i < BUTTONS.length; i++) {
            home.findViewById(BUTTONS[i]).performClick();
            assertEquals(TILES[i].getName(), next().getComponent().getClassName());
        }
        clickText(home, home.getString(R.string.title_activity_setting));
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        // J4: the side menu opens from the bar; header, 11 items, each opens its screen
        home.findViewById(R.id.NavigateLeft).performClick();
        assertTrue(menu.isShown());
        idle(300);
        AppHost.screenshot(home, "menu-phone");
        // toggled again from the bar, the menu closes and the usage log is back on the home page
        int hits = ShadowLog.getLogsForTag("GAStub").size();
        home.findViewById(R.id.NavigateLeft).performClick();
        List<ShadowLog.LogItem> screens = ShadowLog.getLogsForTag("GAStub");
        assertTrue(screens.size() > hits);
        assertTrue(screens.get(screens.size() - 1).msg.contains("&cd=首頁，內頁及選單 - 首頁"));
        // A third click opens the menu again for the header and item checks.
        home.findViewById(R.id.NavigateLeft).performClick();
        idle(300);
        assertEquals(home.getString(R.string.no_selected_device), header(menu));
        // Row 0 is the header, and the listed items start at row 2, so item i is clicked at row i
        // + 2. For example, SettingActivity at index 9 sits at row 11, the row the tablet test
        // clicks.
        assertEquals(12, menu.getAdapter().getCount());
        Class<?>[] items = {NotificationActivity.class, RecommendActivity.class, EPGChannelActivity.class, PVRActivity.class,
                SharingActivity.class, DeviceActivity.class, null, VoiceActivity.class, SearchActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null)
                continue; // the remote item follows the first menu built in this process (phone or tablet)
            menu.performItemClick(null, i + 2, 0);
            assertEquals(items[i].getName(), next().getComponent().getClassName());
        }
        AppHost.screenshot(home, "home-phone");
    }

    @Test
    public void phoneAdBanner() throws Exception {
        start();
        Activity home = launch();
        home.findViewById(R.id.button_5).performClick();
        // AppHost.next hands back the started device screen as a live activity, so its views can
        // be read.
        Activity devices = AppHost.next();
        // J5: the device screen's banner (position "STB"): hidden until the arrow is tapped, then rotating
        ImageView img = (ImageView) devices.findViewById(R.id.ad_img);
        assertTrue(AppHost.waitFor(() -> img.getDrawable() != null, 10));
        // The trailing space keeps "position 4 " from matching positions 40 to 49.
        assertTrue(seen("platform phone") && seen("position 4 "));
        View ad = devices.findViewById(R.id.ad);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        idle(4000);
        devices.findViewById(R.id.ad_button).performClick();
        assertEquals(View.VISIBLE, ad.getVisibility());
        idle(1500);
        img.performClick();
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8090/ad/img/ad1.png", open.getDataString());
        // Advancing 5 s of looper time moves the banner on to the next ad, whose tap dials a
        // number instead of opening a link.
        idle(5000);
        devices.findViewById(R.id.ad_img).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800000123", dial.getDataString());
        AppHost.screenshot(devices, "devices-phone");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletHome() throws Exception {
        start();
        Activity home = launch();
        // J2: the search box asks the search server for suggestions; a picked one opens the search
        MyAutoCompleteTextView search = (MyAutoCompleteTextView) home.findViewById(R.id.HomeSearch);
        // Two typed characters are enough here to make the search box query the suggestion server.
        search.setText("Mo");
        assertTrue(AppHost.waitFor(() -> seen("search GET /search/kbro/suggestion?q=Mo"), 10));
        assertTrue(AppHost.waitFor(() -> {
            idle(100); // the suggestions are put in 500 ms after the reply
            return search.getAdapter() != null && search.getAdapter().getCount() > 0;
        }, 10));
        // a tap on the first suggestion of the drop-down list
        ListView drop = new ListView(home);
        drop.setAdapter(search.getAdapter());
        String first = drop.getItemAtPosition(0).toString();
        search.getOnItemClickListener().onItemClick(drop, null, 0, 0);
        Intent found = next();
        assertEquals(SearchActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(first, found.getStringExtra("keyword"));
        search.setText("Movie");
        // Fires the keyboard's search action directly, so the typed text, not a suggestion,
        // becomes the keyword.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Movie", next().getStringExtra("keyword"));
        home.findViewById(R.id.button_6).performClick();
        // On this sw600dp layout the remote tile opens RCUActivity_HD, where the phone opens
        // RCUActivity.
        assertEquals(RCUActivity_HD.class.getName(), next().getComponent().getClassName());
        AppHost.screenshot(home, "home-tablet");

        // J4: on tablets the menu is a list in the screen's layout
        home.findViewById(R.id.button_5).performClick();
        Activity devices = AppHost.next();
        ListView menu = (ListView) devices.findViewById(R.id.listView_behind_menu);
        assertTrue(menu.isShown());
        assertEquals(12, menu.getAdapter().getCount());
        assertEquals(devices.getString(R.string.no_selected_device), header(menu));
        // Row 11 is SettingActivity, following the same header-plus-two offset as the phone menu.
        menu.performItemClick(null, 11, 0);
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        // J5: the tablet banner (position "PADSTB") shows at once and rotates
        assertTrue(AppHost.waitFor(() -> devices.findViewById(R.id.ad).getVisibility() == View.VISIBLE, 10));
        assertTrue(seen("platform pad") && seen("position 14 "));
        devices.findViewById(R.id.ad_img).performClick();
        assertEquals("http://127.0.0.1:8090/ad/img/ad1.png", next().getDataString());
        idle(5000);
        devices.findViewById(R.id.ad_img).performClick();
        assertEquals("tel:0800000123", next().getDataString());
        AppHost.screenshot(devices, "devices-tablet");
    }

    /**
     * Stores acceptance and FirstViewDemo false, so MainActivity opens home instead of the terms
     * or guide. mark is taken after the stubs are set up.
     */
    private void start() throws Exception {
        AppHost.stubs();
        AppHost.wifi();
        mark = AppHost.stubLog().size();
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
        pref.edit().putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
    }

    /** The home screen as the launcher starts it; the guide it opens for a phone with no box is skipped. */
    private static Activity launch() {
        // Starts of other screens made during setup, such as the guide for a phone with no box,
        // are drained so that next sees only starts caused by the test.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty body is intended: each test of the condition removes one queued start, until
        // the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        return home;
    }

    private static Intent next() {
        // Fails the test when the last action started nothing, instead of returning null.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private static void idle(long ms) {
        // Advances the looper's clock by ms and runs the tasks that fall due, so timed steps such
        // as banner rotation happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String header(ListView menu) {
        // Builds row 0 afresh from the adapter, with no recycled view, and reads its title text.
        return ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.title)).getText().toString();
    }

    private static String badge(ListView menu) {
        TextView t = (TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.messages);
        // A hidden badge gives "", so it can never equal a count such as "2".
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static void clickText(Activity a, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // The search can return several views, including plain labels, so the first one that is
        // clickable or has a click listener is the one clicked.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
        // Fails the test when no clickable view carries the text.
        throw new AssertionError("no button " + text);
    }

    private boolean seen(String text) throws Exception {
        List<String> log = AppHost.stubLog();
        // Only lines from mark onward are searched, with a substring match on each line.
        return log.subList(mark, log.size()).stream().anyMatch(l -> l.contains(text));
    }
}
