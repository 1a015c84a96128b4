package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.smartrcu.server.RPVRServer;
import com.fenrotix.smartrculibrary.smartrcu.server.RPVRServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * J24-J27: ID login and the ID's boxes; recorded and reserved programmes from the box's list on
 * the RPVR server; playing a recording on the TV or the phone; deleting and cancelling.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdPvrTest {
    private static final String CARD = "8886001234567890";
    private static final String OFFICE_CARD = "8886005555555555";
    private int logMark;

    /** J24, and the empty lists of J25: the ID, its services and boxes, push switches, another box, log out. */
    @Test
    public void idLoginBoxesPushAndLogout() throws Exception {
        start();
        MainActivity main = home();
        ActivityController<?> pvr = openPvr(main);
        ActivityController<?> login = recordingService(pvr);
        Activity loginA = login.get();

        // A wrong phone number gets its alert and no login.
        ((EditText) loginA.findViewById(R.id.editText1)).setText("a123456789");
        EditText phone = (EditText) loginA.findViewById(R.id.editText2);
        phone.setText("0900000000");
        phone.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(AppHost.waitFor(() -> alertShows(loginA.getString(R.string.idlogin_error_02)), 10));
        assertTrue(newLog().stream().anyMatch(l -> l.contains("/sd_user_login.php") && l.contains("account=A123456789") && l.contains("act=1")));
        assertFalse(newLog().stream().anyMatch(l -> l.contains("logged in")));
        ShadowDialog.getLatestDialog().dismiss();

        phone.setText("0912345678");
        loginA.findViewById(R.id.NavigateRight).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 10));
        SharedPreferences id = app().getSharedPreferences("IDPreference", 0);
        assertTrue(id.getBoolean("isLogin", false));
        assertEquals("A123456789", id.getString("ID", null));

        // The ID's services, and the first box with recordings as the remote box.
        ActivityController<?> info = open();
        Activity infoA = info.get();
        ListView services = (ListView) infoA.findViewById(R.id.listView1);
        assertTrue(AppHost.waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() == 3, 10));
        layout(infoA);
        assertEquals("A123456789", ((TextView) infoA.findViewById(R.id.user_info)).getText().toString());
        assertEquals("Living room\n1 Example Road", ((TextView) infoA.findViewById(R.id.stb_info)).getText().toString());
        assertTrue(infoA.findViewById(R.id.select_other).isEnabled());
        assertEquals(CARD, id.getString("smartcard", null));
        AppHost.screenshot(infoA, "id_info");

        // Turning off the push messages of the second service tells the server which are off.
        View row = services.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.selected).getVisibility());
        services.performItemClick(row, 1, 1);
        layout(infoA);
        assertEquals(View.GONE, services.getChildAt(1).findViewById(R.id.selected).getVisibility());
        assertTrue(AppHost.waitFor(() -> newLog().stream().anyMatch(l -> l.contains("push status of") && l.contains("{\"disabled\":{\"C01\":[\"S0002\"]}}")), 10));

        // Another box of the ID: the office one, which has no recordings yet.
        infoA.findViewById(R.id.select_other).performClick();
        ActivityController<?> sel = open();
        Activity selA = sel.get();
        assertTrue(AppHost.waitFor(() -> selA.findViewById(R.id.listView1) != null
                && ((ListView) selA.findViewById(R.id.listView1)).getAdapter().getCount() == 3, 10));
        layout(selA);
        ListView boxes = (ListView) selA.findViewById(R.id.listView1);
        assertEquals("Office", ((TextView) boxes.getChildAt(2).findViewById(R.id.stb_name)).getText().toString());
        boxes.performItemClick(boxes.getChildAt(2), 2, 2);
        assertTrue(selA.isFinishing());
        assertEquals(OFFICE_CARD, id.getString("smartcard", null));
        sel.pause().stop().destroy();
        info.pause().resume();
        assertTrue(AppHost.waitFor(() -> ((TextView) infoA.findViewById(R.id.stb_info)).getText().toString().equals("Office\n9 Sample Street"), 10));

        // Back to the recordings, now of the office box: both lists are empty.
        infoA.onBackPressed();
        returnTo(login.get(), info);
        returnTo(pvr.get(), login);
        Activity pvrA = pvr.get();
        assertEquals(pvrA.getString(R.string.title_activity_rpvr), ((TextView) pvrA.findViewById(R.id.NavigateTitle)).getText().toString());
        clickRow(pvrA, 0);
        assertTrue(AppHost.waitFor(() -> visible(pvrA, R.id.empty_text), 10));
        assertEquals(pvrA.getString(R.string.pvr_empty_list), ((TextView) pvrA.findViewById(R.id.empty_text)).getText().toString());
        assertTrue(newLog().stream().anyMatch(l -> l.contains("/sd_getRecordedList.php") && l.contains("smartcard=" + OFFICE_CARD)));
        pvrA.onBackPressed();
        clickRow(pvrA, 1);
        assertTrue(AppHost.waitFor(() -> visible(pvrA, R.id.empty_text), 10));
        assertEquals(pvrA.getString(R.string.empty_list), ((TextView) pvrA.findViewById(R.id.empty_text)).getText().toString());

        // Log out, from the ID screen as the settings open it: the server is told, the ID and its box are gone.
        ActivityController<IDLoginActivity> again = Robolectric.buildActivity(IDLoginActivity.class).setup();
        ActivityController<?> info2 = open();
        Activity info2A = info2.get();
        assertTrue(AppHost.waitFor(() -> ((ListView) info2A.findViewById(R.id.listView1)).getAdapter() != null, 10));
        info2A.findViewById(R.id.NavigateRight).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(info2A.isFinishing());
        returnTo(again.get(), info2);
        assertTrue(AppHost.waitFor(() -> newLog().stream().anyMatch(l -> l.contains("logged out A123456789")), 10));
        AppHost.waitFor(() -> false, 1);
        assertFalse(id.getBoolean("isLogin", true));
        assertEquals("", id.getString("smartcard", null));
        assertEquals("", ((EditText) again.get().findViewById(R.id.editText1)).getText().toString());
    }

    /** J25 and J27 through the RPVR server: series folders, sorting, and deleting a recording. */
    @Test
    public void remoteRecordingsSeriesAndDelete() throws Exception {
        start();
        Activity pvrA = pvrAfterIdLogin();

        // Recorded: the series folder first, then single recordings newest first; episodes in order.
        clickRow(pvrA, 0);
        assertTrue(AppHost.waitFor(() -> rows(pvrA) == 2, 10));
        assertTrue(newLog().stream().anyMatch(l -> l.contains("/sd_getRecordedList.php") && l.contains("smartcard=" + CARD)));
        assertEquals("Recorded programmes (remote)", ((TextView) pvrA.findViewById(R.id.NavigateTitle)).getText().toString());
        assertEquals("Island Stories", rowName(pvrA, 0));
        assertEquals(View.VISIBLE, row(pvrA, 0).findViewById(R.id.img).getVisibility());
        assertEquals("Night Movie", rowName(pvrA, 1));
        assertEquals(View.INVISIBLE, row(pvrA, 1).findViewById(R.id.img).getVisibility());
        AppHost.screenshot(pvrA, "pvr_recorded");
        clickRow(pvrA, 0);
        assertEquals("Island Stories 1", rowName(pvrA, 0));
        assertEquals("Island Stories 2", rowName(pvrA, 1));
        pvrA.onBackPressed();
        pvrA.onBackPressed();

        // Reserved: a series folder and a single event named by its event name.
        clickRow(pvrA, 1);
        assertTrue(AppHost.waitFor(() -> rows(pvrA) == 2, 10));
        assertEquals("Island Stories", rowName(pvrA, 0));
        assertEquals("Evening News", rowName(pvrA, 1));
        pvrA.onBackPressed();

        // Deleting a recording: marked "confirming" at once, deleted on the server, then the screen closes.
        clickRow(pvrA, 0);
        assertTrue(AppHost.waitFor(() -> rows(pvrA) == 2, 10));
        pvrA.findViewById(R.id.NavigateRight).performClick();
        layout(pvrA);
        assertEquals(View.VISIBLE, row(pvrA, 1).findViewById(R.id.delete_btn).getVisibility());
        row(pvrA, 1).findViewById(R.id.delete_btn).performClick();
        layout(pvrA);
        assertEquals(View.VISIBLE, row(pvrA, 1).findViewById(R.id.confirming_tag).getVisibility());
        assertEquals(View.INVISIBLE, row(pvrA, 1).findViewById(R.id.delete_btn).getVisibility());
        assertTrue(AppHost.waitFor(pvrA::isFinishing, 10));
        assertTrue(newLog().stream().anyMatch(l -> l.contains("/rec_del.php") && l.contains("\"recId\":\"1003\"")));
        assertTrue(newLog().stream().anyMatch(l -> l.contains("recorded removed from " + CARD + ": recording 1003")));
    }

    /**
     * J25 from the box, J26 and J27 on the box: play on the TV, play on the phone with the resume
     * question and a seek, cancel a reservation until the server's list changes.
     */
    @Test
    public void boxRecordingsPlayAndCancel() throws Exception {
        start();
        AppHost.pair("111111");
        MainActivity main = home();
        assertTrue(AppHost.waitFor(() -> ((RCUApplication) app()).connectUtil().isConnnected(), 15));
        ActivityController<?> pvr = openPvr(main);
        Activity pvrA = pvr.get();

        // On the TV: the box plays it and the remote control opens.
        firstEpisode(pvrA);
        assertTrue(newLog().stream().anyMatch(l -> l.contains("/sd_getRecordedList.php") && l.contains("smartcard=" + CARD)));
        clickItem(0);
        assertTrue(AppHost.waitFor(() -> newLog().stream().anyMatch(l -> l.contains("PVR_PLAYRECORD id=1001 -> playing Island Stories 1 on TV")), 10));
        Intent rcu = shadowOf(app()).getNextStartedActivity();
        assertEquals(RCUActivity.class.getName(), rcu.getComponent().getClassName());
        assertEquals(2, rcu.getIntExtra("page", 0));

        // On the phone: the box names the stream, the phone plays it; the place reached is kept.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        clickRow(pvrA, 0);
        clickItem(1);
        pvr.pause().stop();
        ActivityController<?> play = open();
        assertTrue(AppHost.waitFor(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED, 15));
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8092/media/record/1001.wav?seek=0"), player[0].getDataSource());
        assertTrue(newLog().stream().anyMatch(l -> l.contains("PVR_GETRECORDURL id=1001 seek=0 -> url=http://127.0.0.1:8092/media/record/1001.wav?seek=0")));
        layout(play.get());
        AppHost.screenshot(play.get(), "pvr_player");
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        // Two minutes watched: the bar shows them (33 of 1000) once the player's poll has seen them.
        SeekBar first = (SeekBar) play.get().findViewById(android.R.id.progress);
        assertTrue(watch(() -> first.getProgress() >= 33, 10));
        play.pause().stop().destroy();
        PVRDBHelper db = new PVRDBHelper(pvrA);
        assertTrue(db.OpenDB());
        int kept = db.getPlaybackPosition(CARD, 101, 1714564800000L);
        db.close();
        assertTrue(kept >= 100000);
        pvr.restart().resume();

        // Again: asked whether to continue; continuing opens the stream where it was left. Then a seek.
        firstEpisode(pvrA);
        clickItem(1);
        pvr.pause().stop();
        play = open();
        Activity playA = play.get();
        assertTrue(alertShows(playA.getString(R.string.pvr_playbackpos_check_title)));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED
                && player[0].getDataSource().equals(DataSource.toDataSource("http://127.0.0.1:8092/media/record/1001.wav?seek=" + kept / 1000)), 15));
        layout(playA);
        SeekBar bar = (SeekBar) playA.findViewById(android.R.id.progress);
        touch(bar, MotionEvent.ACTION_DOWN);
        touch(bar, MotionEvent.ACTION_UP);
        // The middle of the bar: about half of the hour-long recording.
        assertTrue(AppHost.waitFor(() -> newLog().stream().anyMatch(l -> l.matches(".*PVR_GETRECORDURL id=1001 seek=1[5-9]\\d\\d .*")), 10));
        play.pause().stop().destroy();
        pvr.restart().resume();

        // Cancelling a reservation on the box: marked "confirming" until the server's list changes.
        clickRow(pvrA, 1);
        assertTrue(AppHost.waitFor(() -> rows(pvrA) == 2, 10));
        pvrA.findViewById(R.id.NavigateRight).performClick();
        layout(pvrA);
        row(pvrA, 1).findViewById(R.id.delete_btn).performClick();
        assertTrue(AppHost.waitFor(() -> newLog().stream().anyMatch(l -> l.contains("EPG_REMOVERESERVATION -> done") && l.contains("\"eventID\":\"5002\"")), 10));
        layout(pvrA);
        assertEquals(View.VISIBLE, row(pvrA, 1).findViewById(R.id.confirming_tag).getVisibility());
        AppHost.screenshot(pvrA, "pvr_confirming");
        pvrA.onBackPressed();
        clickRow(pvrA, 1);
        assertTrue(AppHost.waitFor(() -> rows(pvrA) == 1, 10));
        assertTrue(db.OpenDB());
        assertEquals(0, db.sizeOfConfirming(CARD));
        db.close();
    }

    /** J25: a single reservation named as a series reserved after it keeps its own row; the series gets its folder. */
    @Test
    public void reservedSingleNamedLikeALaterSeries() throws Exception {
        start();
        Activity pvrA = pvrAfterIdLogin();

        // The evening news as a series, as the guide reserves it without the box.
        String[] added = {null};
        SmartDevice sd = ((RCUApplication) app()).connectUtil().sd();
        new RPVRServer(app(), new RPVRServerCallback() {
            public void sd_pvr_login_callback(String data) {}
            public void sd_getRecordedList_callback(String data) {}
            public void sd_getReminderList_callback(String data) {}
            public void sd_getReserveList_callback(String data) {}
            public void comm_add_callback(String data) { added[0] = data; }
            public void comm_del_callback(String data) {}
            public void rec_del_callback(String data) {}
            public void reminder_add_callback(String data) {}
            public void reminder_del_callback(String data) {}
        }, sd.mDeviceID, sd.mHash).comm_add(CARD, "101", "Evening News", "0", "203001021800", "203001021900", "0", "0", "5003");
        assertTrue(AppHost.waitFor(() -> added[0] != null, 10));
        assertTrue(newLog().stream().anyMatch(l -> l.contains("reserved added to " + CARD)));

        clickRow(pvrA, 1);
        assertTrue(AppHost.waitFor(() -> rows(pvrA) == 3, 10));
        // Series folders first, then the single one.
        assertEquals("Evening News", rowName(pvrA, 1));
        assertEquals(View.VISIBLE, row(pvrA, 1).findViewById(R.id.img).getVisibility());
        assertEquals("Evening News", rowName(pvrA, 2));
        assertEquals(View.INVISIBLE, row(pvrA, 2).findViewById(R.id.img).getVisibility());
    }

    /** J24: the ID login sends the password in its POST body, out of the URL. */
    @Test
    public void idLoginSendsThePasswordInTheBody() throws Exception {
        start();
        ActivityController<IDLoginActivity> login = Robolectric.buildActivity(IDLoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.editText1)).setText("A123456789");
        ((EditText) login.get().findViewById(R.id.editText2)).setText("0912345678");
        login.get().findViewById(R.id.NavigateRight).performClick();
        assertTrue(AppHost.waitFor(() -> newLog().stream().anyMatch(l -> l.contains("logged in A123456789")), 10));
        assertTrue(newLog().stream().anyMatch(l -> l.contains("POST ") && l.contains("/sd_user_login.php") && l.endsWith(" body=password=***")));
        login.pause().stop().destroy();
    }

    // ---- the host's and the user's part ----

    /** The recordings screen, back from the ID login that its recording-service button opens and the ID's info after it. */
    private Activity pvrAfterIdLogin() throws Exception {
        MainActivity main = home();
        ActivityController<?> pvr = openPvr(main);
        ActivityController<?> login = recordingService(pvr);
        ((EditText) login.get().findViewById(R.id.editText1)).setText("A123456789");
        ((EditText) login.get().findViewById(R.id.editText2)).setText("0912345678");
        login.get().findViewById(R.id.NavigateRight).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 10));
        ActivityController<?> info = open();
        assertTrue(AppHost.waitFor(() -> ((TextView) info.get().findViewById(R.id.stb_info)).getText().length() > 0, 10));
        info.get().onBackPressed();
        returnTo(login.get(), info);
        returnTo(pvr.get(), login);
        return pvr.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stand-ins up with their data restored, the phone on Wi-Fi. */
    private void start() throws Exception {
        AppHost.stubs();
        AppHost.wifi();
        logMark = AppHost.stubLog().size();
    }

    /** The app as a returning user starts it: terms and guide already seen. */
    private MainActivity home() throws Exception {
        app().getSharedPreferences("Preference", 0).edit().putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
        ((RCUApplication) app()).setGuideShow(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> newLog().stream().anyMatch(l -> l.contains("/sd_getPairedStbList.php")), 10));
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }


    /** Recorded programmes, the series folder, its first episode: the choice of where to play it. */
    private static void firstEpisode(Activity pvrA) throws Exception {
        assertEquals(pvrA.getString(R.string.pvr_cat_recorded), ((TextView) row(pvrA, 0)).getText().toString());
        clickRow(pvrA, 0);
        assertTrue(AppHost.waitFor(() -> rows(pvrA) == 2, 10));
        assertEquals(pvrA.getString(R.string.pvr_cat_recorded), ((TextView) pvrA.findViewById(R.id.NavigateTitle)).getText().toString());
        clickRow(pvrA, 0);
        assertEquals("Island Stories 1", rowName(pvrA, 0));
        clickRow(pvrA, 0);
    }

    private ActivityController<?> openPvr(MainActivity main) {
        main.findViewById(R.id.button_3).performClick();
        ActivityController<?> pvr = open();
        assertTrue(pvr.get() instanceof PVRActivity);
        return pvr;
    }

    /** No box: the recordings screen offers the recording service, which asks for the ID. */
    private ActivityController<?> recordingService(ActivityController<?> pvr) throws Exception {
        Activity a = pvr.get();
        assertTrue(AppHost.waitFor(() -> alertShows(a.getString(R.string.EPGDialog_conntected_fail)), 10));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        ActivityController<?> login = open();
        assertTrue(login.get() instanceof IDLoginActivity);
        return login;
    }

    /** Creates the next activity that the app started, as the system would. */
    @SuppressWarnings("unchecked")
    private static ActivityController<?> open() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertNotNull(i);
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The finished child's result goes to the activity that started it; the child goes away. */
    private static void returnTo(Activity parent, ActivityController<?> child) {
        Activity c = child.get();
        assertTrue(c.isFinishing());
        shadowOf(parent).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        child.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    private List<String> newLog() {
        try {
            List<String> all = AppHost.stubLog();
            return all.subList(Math.min(logMark, all.size()), all.size());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean alertShows(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing())
            return false;
        CharSequence title = shadowOf(d).getTitle(), message = shadowOf(d).getMessage();
        return (title != null && title.toString().equals(text)) || (message != null && message.toString().equals(text));
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickItem(int which) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        ShadowLooper.idleMainLooper();
    }

    private static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    private static int rows(Activity a) {
        ListView lv = list(a);
        return lv != null && lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE ? lv.getAdapter().getCount() : -1;
    }

    private static View row(Activity a, int i) {
        layout(a);
        return list(a).getChildAt(i);
    }

    private static String rowName(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.name)).getText().toString();
    }

    private static void clickRow(Activity a, int i) {
        ListView lv = list(a);
        lv.performItemClick(row(a, i), i, lv.getItemIdAtPosition(i));
        ShadowLooper.idleMainLooper();
    }

    private static boolean visible(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * The clock runs on in small steps until cond holds. The player polls its place on a thread of
     * its own every 500 ms of the clock, each time from the clock it reads; a poll that read the
     * clock before a jump is due again only after the jump, so the clock must not stop there.
     */
    private static boolean watch(Callable<Boolean> cond, int seconds) throws Exception {
        return AppHost.waitWithClock(cond, seconds);
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
