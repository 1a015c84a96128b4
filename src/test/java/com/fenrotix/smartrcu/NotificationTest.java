/*
 * Drives the app's message screens under Robolectric and checks two things: what the screens show,
 * and which requests appear in AppHost's stub log. Each test starts through launch, which seeds
 * preferences, may pair a box and dismisses the guide screen, so home is the activity left in
 * front. Rows are read through the adapter wrapped inside the XListView's HeaderViewListAdapter,
 * so row indexes count messages only. The tests run against the same stubs, and the last one stops
 * the notification stub with a script before reopening the list.
 */
package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** J28: the message list; J29: a push message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {
    /**
     * Walks one message list through its whole life in order: first page, older page, pull for
     * newer, delete, then each link type. Later steps depend on the rows left by earlier ones.
     */
    @Test
    public void messageListFetchesLoadsOlderRefreshesDeletesAndFollowsLinks() throws Exception {
        // A pair number is given so home connects to a box; the "Watch on TV" link further down
        // needs that connection to send its event.
        Activity home = launch("A123456789", "111111");
        home.findViewById(R.id.button_0).performClick();
        // AppHost.next returns the activity started by the click, here the message list.
        Activity msgs = AppHost.next();
        assertTrue(msgs instanceof NotificationActivity);
        XListView list = (XListView) msgs.findViewById(R.id.listView1);

        // the newest page arrives, newest first
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 2, 10));
        // rows collapses the spaces around the link labels, so the text and its links read as one
        // line.
        assertEquals("New films this week. Details Watch on TV", rows(list).get(0));
        assertEquals("Your recording is ready. Find more", rows(list).get(1));
        // The first fetch sends msgid=0 with act=1; the test's own steps treat act=1 as "newer"
        // and act=0 as "older".
        assertTrue(logged("/sd_get_msg.php", "account=A123456789", "msgid=0", "act=1"));

        // the footer loads the older ones
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 3, 10));
        assertEquals("Welcome! Open the guide or call us", rows(list).get(2));
        // msgid=2 is the id of the row that was last before this load; the delete further down
        // shows that the second row carries id 2.
        assertTrue(logged("/sd_get_msg.php", "msgid=2", "act=0"));

        // pulling the list down asks for newer ones
        pull(list, 300);
        assertTrue(AppHost.waitFor(() -> logged("/sd_get_msg.php", "msgid=3", "act=1"), 10));
        // waitFor with a condition that never holds acts as a one-second pause. This gives a late
        // reply time to add rows before the count is checked; it must still be 3.
        AppHost.waitFor(() -> false, 1);
        assertEquals(3, rows(list).size());

        // edit mode shows the delete icons; deleting asks first, then tells the server
        assertEquals(View.GONE, ((View) adapter(list).getItem(1)).findViewById(R.id.close).getVisibility());
        msgs.findViewById(R.id.NavigateRight).performClick();
        assertEquals(msgs.getString(R.string.done), ((TextView) msgs.findViewById(R.id.NavigateRight)).getText().toString());
        View close = ((View) adapter(list).getItem(1)).findViewById(R.id.close);
        // Polled for up to two seconds rather than checked at once, since the icon is not required
        // to appear within the click.
        assertTrue(AppHost.waitFor(() -> close.getVisibility() == View.VISIBLE, 2));
        AppHost.screenshot(msgs, "notification");
        close.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 2, 2));
        // Deleting row 1 moves the former row 2 up into its place.
        assertEquals("Welcome! Open the guide or call us", rows(list).get(1));
        assertTrue(AppHost.waitFor(() -> logged("notification deleted message 2"), 10));
        assertTrue(logged("/sd_del_msg.php", "msgid=2", "msgref=12"));

        // links: a web page, an event for the box, a phone call, and a page of the app in its place
        link(list, 0, "Details").onClick(row(list, 0));
        // getNextStartedActivity takes intents one at a time, in the order they were started, so
        // each check reads the intent of the link clicked just before it.
        Intent web = shadowOf(msgs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/", web.getDataString());
        link(list, 0, "Watch on TV").onClick(row(list, 0));
        assertTrue(AppHost.waitFor(() -> logged("box EVENT app=epg params=201"), 10));
        link(list, 1, "call us").onClick(row(list, 1));
        Intent call = shadowOf(msgs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0800123456", call.getDataString());
        // An in-app page link starts EPGChannelActivity and finishes the message list, as the
        // isFinishing check shows.
        link(list, 1, "Open the guide").onClick(row(list, 1));
        Intent guide = shadowOf(msgs).getNextStartedActivity();
        assertEquals(EPGChannelActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(msgs.isFinishing());
    }

    /**
     * Starts with no ID and no paired box. The unread count comes from the stub server before the
     * push and from the push itself afterwards.
     */
    @Test
    public void pushMessageIsShownCountedAndOpensTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = launch("", null);
        TextView count = (TextView) home.findViewById(R.id.notification_count);
        // two messages not yet read on the server
        assertTrue(AppHost.waitFor(() -> count.getVisibility() == View.VISIBLE, 10));
        assertEquals("2", count.getText().toString());

        // the push service, which holds the permission the receiver asks of senders, delivers a message
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory("com.fenrotix.smartrcu");
        push.putExtra("alert", "New films this week.");
        push.putExtra("count", "1");
        push.setPackage(app.getPackageName());
        // Sent as an ordered broadcast, restricted to this package by setPackage, then followed by
        // a one-second pause for the receiver to finish.
        app.sendOrderedBroadcast(push, null);
        AppHost.waitFor(() -> false, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
        assertEquals("New films this week.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stored count goes from 2 to 3 after a push whose count extra is "1". The count view,
        // the side menu, the badge broadcast and the stored preference must all show that same 3.
        assertEquals(3, app.getSharedPreferences("MessagePreference", 0).getInt("Notification", 0));
        assertEquals("3", count.getText().toString());
        assertEquals("3", menuCount(home));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b ->
                "android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction()) && b.getIntExtra("badge_count", 0) == 3));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> BaseActivity.MESSAGE_UPDATE.equals(b.getAction())));

        // tapping it opens the app on the message list, which clears the count
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Activity msgs = AppHost.next();
        assertTrue(msgs instanceof NotificationActivity);
        // Opening the list from the tap resets the stored count to 0.
        assertEquals(0, app.getSharedPreferences("MessagePreference", 0).getInt("Notification", 0));
        XListView list = (XListView) msgs.findViewById(R.id.listView1);
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 2, 10));
        assertEquals("New films this week. Details Watch on TV", rows(list).get(0));
    }

    /**
     * The first opening of the list must succeed while the server is reachable, so that its
     * messages get stored.
     */
    @Test
    public void storedMessagesShowWhenTheServerIsOutOfReach() throws Exception {
        Activity home = launch("A123456789", null);
        home.findViewById(R.id.button_0).performClick();
        XListView list = (XListView) AppHost.next().findViewById(R.id.listView1);
        assertTrue(AppHost.waitFor(() -> rows(list).size() == 2, 10));
        // a message whose id is not a number is stored as it came
        NotificationDBHelper db = new NotificationDBHelper(home);
        // The row added here has a non-numeric id, "N1". The later count of 2 shows it is not
        // among the rows shown.
        db.addMsg("N1", "0", "A note");
        db.close();

        // the notification server out of reach: the list opened again shows what is stored
        new ProcessBuilder("bash", "stubs/stop.sh").inheritIO().start().waitFor();
        // Polls until a connection to port 50443 is refused. A successful connect means the stub
        // is still up and returns false; IOException means it has stopped.
        assertTrue(AppHost.waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", 50443)) {
                return false;
            } catch (IOException e) {
                return true;
            }
        }, 10));
        home.findViewById(R.id.button_0).performClick();
        XListView again = (XListView) AppHost.next().findViewById(R.id.listView1);
        // A two-second pause, because nothing in the list signals that loading from storage is
        // done.
        AppHost.waitFor(() -> false, 2);
        assertEquals(2, rows(again).size());
        assertEquals("New films this week. Details Watch on TV", rows(again).get(0));
    }

    /**
     * The app launched by a user who accepted the terms before, with the given ID and, when
     * pairNumber is set, a box paired through the app's PairingServer (home then connects to it);
     * the guide it shows is left with back.
     */
    private static Activity launch(String id, String pairNumber) throws Exception {
        // Preferences are written with commit, not apply, so they are on disk before MainActivity
        // reads them. They mark the terms as accepted and the demo as already seen.
        AppHost.stubs();
        AppHost.wifi();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Preference", 0).edit().putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
        app.getSharedPreferences("IDPreference", 0).edit().putString("ID", id).commit();
        RCUApplication rcu = (RCUApplication) app;
        // Pairing happens before home is built, so home can connect to the box when it starts.
        if (pairNumber != null)
            AppHost.pair(pairNumber);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first activity home starts is always the guide. Pressing back on it returns to home.
        Activity guide = AppHost.next();
        assertTrue(guide instanceof GuideActivity);
        guide.onBackPressed();
        if (pairNumber != null)
            assertTrue(AppHost.waitFor(() -> rcu.connectUtil().isConnnected(), 20));
        return home;
    }

    /**
     * XListView wraps its adapter to add the header and footer. Unwrapping it keeps index 0 on the
     * first message, not on the header.
     */
    private static ListAdapter adapter(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static TextView row(XListView list, int i) {
        return (TextView) ((View) adapter(list).getItem(i)).findViewById(R.id.notification_dialog);
    }

    private static List<String> rows(XListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(list).getCount(); i++)
            out.add(row(list, i).getText().toString().replaceAll("[\\s\u00a0]+", " ").trim());
        return out;
    }

    /**
     * Returns the clickable span whose covered text equals label exactly. If none matches, it
     * throws AssertionError, so the test fails and names the missing link.
     */
    private static ClickableSpan link(XListView list, int i, String label) {
        Spanned s = (Spanned) row(list, i).getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(label))
                return span;
        throw new AssertionError("no link " + label);
    }

    /**
     * Fakes a downward drag of dy pixels from y=100. With dy=300 there are 15 MOVE events, at
     * y=120, 140 and so on up to 400, then UP at 400. Event times rise with y, so the gesture
     * reads as a continuous drag.
     */
    private static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 100 + dy; y += 20)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + dy + 100, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
    }

    /** The count on the side menu's message item (row 2, after the header). */
    private static String menuCount(Activity a) {
        ListView menu = (ListView) a.findViewById(R.id.listView_behind_menu);
        // getView builds a fresh row from the menu adapter, so the count reflects the adapter's
        // current data rather than a row already on screen.
        return ((TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.messages)).getText().toString();
    }

    /**
     * True for the first stub log line that contains every part as a substring. An empty log gives
     * false, and so does a set of parts split across several lines.
     */
    private static boolean logged(String... parts) throws Exception {
        for (String line : AppHost.stubLog()) {
            boolean all = true;
            for (String p : parts)
                all &= line.contains(p);
            if (all)
                return true;
        }
        return false;
    }
}
