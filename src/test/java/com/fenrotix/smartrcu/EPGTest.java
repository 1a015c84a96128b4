package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGProgram;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServer;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/** J14-J19: the programme guide, its dialog, reminders, recordings and live TV on the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EPGTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int logStart;

    /** J14: a guest gets the channel list from the EPG server, filters it and picks another cable system. */
    @Test
    public void guestBrowsesChannelsFiltersAndSwitchesCableSystem() throws Exception {
        host();
        Activity epg = openGuide(home());
        ListView lv = epg.findViewById(R.id.listView);
        assertEquals(List.of("30 Family Fun", "50 Metro News", "51 Money Today", "60 Movie One", "61 Cinema HD"), rows(lv));
        assertTrue(row(lv, 1, R.id.currentProgram).matches("\\d\\d:\\d\\d .+"));
        assertTrue(log("GET /epg/epg_channel.php?mode=2"));
        assertTrue(log("GET /epg/epg_program.php?date=" + day(0) + "&mode=2"));
        assertEquals("新台北", text(epg, R.id.NavigateRight));
        AppHost.screenshot(epg, "epg-channels");

        epg.findViewById(R.id.NavigateLeft).performClick();
        choose("電影");
        AppHost.waitFor(() -> rows(lv).size() == 2, 5);
        assertEquals(List.of("60 Movie One", "61 Cinema HD"), rows(lv));

        epg.findViewById(R.id.NavigateRight).performClick();
        choose("大安文山");
        AppHost.waitFor(() -> rows(lv).size() == 4, 5);
        assertEquals(List.of("31 Family Fun", "52 Metro News", "53 Money Today", "62 Movie One"), rows(lv));
        assertEquals(app.getString(R.string.all_channel), text(epg, R.id.NavigateLeft));

        // the cable system on NIT 4 has its own channel numbers
        epg.findViewById(R.id.NavigateRight).performClick();
        choose("聯禾");
        AppHost.waitFor(() -> rows(lv).size() == 5, 5);
        assertEquals(List.of("40 Family Fun", "60 Metro News", "61 Money Today", "70 Movie One", "71 Cinema HD"), rows(lv));
    }

    /**
     * J15 (phone), J17, J18 with the box: a channel's seven days in tabs; a reminder (calendar and
     * box) and a series recording set from tomorrow's list come back as marks from the RPVR
     * server, and the series recording is cancelled again.
     */
    @Test
    public void weekGuideSetsReminderAndSeriesRecordingOnTheBox() throws Exception {
        Activity epg = openGuide(homeWithBox());
        ListView lv = epg.findViewById(R.id.listView);
        assertTrue(rows(lv).contains("90 Late Night"));
        EPGProgramActivity week = openWeek(epg, "50 Metro News");
        assertEquals(7, week.getActionBar().getTabCount());
        assertEquals(tabTitle(1), week.getActionBar().getTabAt(1).getText().toString());
        ListView tomorrow = dayList(week, 1);
        assertTrue(log("GET /epg/epg_program.php?date=" + day(1) + "&mode=2"));
        String show = "21:00 News Talk:" + dayOfYear(1);

        Activity dialog = tapProgramme(tomorrow, show);
        assertEquals(app.getString(R.string.pvr_add_remind), text(dialog, R.id.btn_1));
        assertEquals(app.getString(R.string.pvr_add_reservation_single), text(dialog, R.id.btn_2));
        assertEquals(app.getString(R.string.pvr_add_reservation_series), text(dialog, R.id.btn_3));
        AppHost.screenshot(dialog, "epg-dialog");
        dialog.findViewById(R.id.btn_1).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(1, HostCalendar.events.size());
        assertEquals("News Talk:" + dayOfYear(1), HostCalendar.events.get(0).getAsString("title"));
        assertTrue(AppHost.waitFor(() -> log("EPG_ADDREMIND -> done"), 5));

        dialog = tapProgramme(tomorrow, show);
        dialog.findViewById(R.id.btn_3).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(AppHost.waitFor(() -> log("EPG_ADDRESERVATION -> done"), 5));
        assertTrue(log("\"isSeries\":true"));

        week.findViewById(R.id.NavigateLeft).performClick();
        assertTrue(week.isFinishing());
        week = openWeek(epg, "50 Metro News");
        ListView marked = dayList(week, 1);
        assertTrue(AppHost.waitFor(() -> mark(marked, show, R.id.imageView_remind) && mark(marked, show, R.id.imageView_rec_s), 10));
        assertTrue(log("GET rpvr.tvprovider.example:50443/sd_getReserveList.php"));
        AppHost.screenshot(week, "epg-week-marks");

        dialog = tapProgramme(marked, show);
        assertEquals(app.getString(R.string.pvr_remove_remind), text(dialog, R.id.btn_1));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_2).getVisibility());
        assertEquals(app.getString(R.string.pvr_remove_reservation_series), text(dialog, R.id.btn_3));
        dialog.findViewById(R.id.btn_3).performClick();
        assertTrue(AppHost.waitFor(() -> log("EPG_REMOVERESERVATION -> done"), 5));
    }

    /**
     * J17, J18 without the box: with the ID logged in, a recording and a reminder go to the RPVR
     * server; back in the week, a row reused for another programme shows only that one's mark.
     */
    @Test
    public void withoutTheBoxReservationAndReminderGoThroughTheRecordingService() throws Exception {
        host();
        loginId();
        Activity epg = openGuide(home());
        EPGProgramActivity week = openWeek(epg, "60 Movie One");
        ListView tomorrow = dayList(week, 1);
        String film = "20:00 Prime Movie", ocean = "16:00 Ocean Journey";

        Activity dialog = tapProgramme(tomorrow, film);
        dialog.findViewById(R.id.btn_2).performClick();
        assertEquals(app.getString(R.string.EPGDialog_conntected_fail), message());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(dialog::isFinishing, 10));
        assertTrue(log("rpvr POST rpvr.tvprovider.example:50443/comm_add.php"));
        assertTrue(log("reserved added to 8886001234567890: {\"ServiceId\":201"));

        dialog = tapProgramme(tomorrow, ocean);
        dialog.findViewById(R.id.btn_1).performClick();
        assertEquals(1, HostCalendar.events.size());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(dialog::isFinishing, 10));
        assertTrue(log("reminders added to 8886001234567890: {\"ServiceId\":201"));

        week.findViewById(R.id.NavigateLeft).performClick();
        ListView marked = dayList(openWeek(epg, "60 Movie One"), 1);
        assertTrue(AppHost.waitFor(() -> mark(marked, film, R.id.imageView_rec) && mark(marked, ocean, R.id.imageView_remind), 10));
        View filmRow = marked.getAdapter().getView(programmes(marked).indexOf(film), null, marked);
        View reused = marked.getAdapter().getView(programmes(marked).indexOf(ocean), filmRow, marked);
        assertEquals(View.GONE, reused.findViewById(R.id.imageView_rec).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.imageView_remind).getVisibility());
    }

    /** J15: a programme's dialog that had to fetch its description still shows it when the user comes back to it. */
    @Test
    public void dialogShowsTheFetchedDescriptionWhenTheUserComesBack() throws Exception {
        host();
        Intent i = new Intent(app, EPGDialog.class);
        i.putExtra("serviceid", "201");
        i.putExtra("programname", "Prime Movie");
        i.putExtra("starttime", String.valueOf(epochAt(1, "2000")));
        i.putExtra("endtime", String.valueOf(epochAt(2, "0000")));
        i.putExtra("programrating", "7");
        ActivityController<EPGDialog> c = Robolectric.buildActivity(EPGDialog.class, i).setup();
        EPGDialog dialog = c.get();
        assertTrue(AppHost.waitFor(() -> dialog.findViewById(R.id.scrollViewIntro).getVisibility() == View.VISIBLE, 20));
        assertEquals("This week's featured film.", text(dialog, R.id.intro));
        c.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.scrollViewIntro).getVisibility());
        assertEquals("This week's featured film.", text(dialog, R.id.intro));
    }

    /** J14: a day's download that fails, the server answering an error page, keeps that day's guide. */
    @Test
    public void aFailedDownloadKeepsTheDaysGuide() throws Exception {
        host();
        final Boolean[] got = {null};
        EPGManager epgMan = new EPGManager(app, new EPGManagerCallback() {
            public void get_channel_callback(boolean result) {}
            public void get_program_callback(boolean result) { got[0] = result; }
            public void query_channel_callback(List<EPGChannel> channels) {}
            public void query_program_callback(List<EPGProgram> programs) {}
            public void channel_needUpdate_callback(boolean result) {}
            public void program_needUpdate_callback(boolean result) {}
        });
        epgMan.get_program(epgMan.mToday);
        assertTrue(AppHost.waitFor(() -> got[0] != null, 20));
        assertTrue(got[0]);
        assertNotNull(epgMan.query_current_program("3"));

        Field url = EPGManager.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        url.set(epgMan, url.get(epgMan) + "/gone");
        got[0] = null;
        epgMan.get_program(epgMan.mToday);
        assertTrue(AppHost.waitFor(() -> got[0] != null, 20));
        assertFalse(got[0]);
        assertTrue(log("GET /epg/gone/epg_program.php?date=" + day(0) + "&mode=2"));
        assertNotNull(epgMan.query_current_program("3"));
        epgMan.close();
    }

    /** J15 on a tablet: day buttons above the list instead of tabs. */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletGuideHasDayButtons() throws Exception {
        host();
        Activity epg = Robolectric.buildActivity(EPGChannelActivity.class, new Intent(app, EPGChannelActivity.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> epg.findViewById(R.id.listView) != null
                && ((ListView) epg.findViewById(R.id.listView)).getAdapter().getCount() > 0, 20));
        ListView lv = epg.findViewById(R.id.listView);
        rowView(lv, rows(lv).indexOf("60 Movie One")).findViewById(R.id.right_arrow).performClick();
        Activity week = AppHost.next();
        assertTrue(week instanceof EPGProgramActivity_HD);
        assertEquals("Movie One", text(week, R.id.NavigateTitle));
        assertEquals(tabTitle(2), text(week, R.id.day3));
        week.findViewById(R.id.day3).performClick();
        ShadowLooper.idleMainLooper();
        final ListView list = week.findViewById(R.id.list_fragment).findViewById(android.R.id.list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && programmes(list).contains("16:00 Ocean Journey"), 20));
        assertTrue(log("GET /epg/epg_program.php?date=" + day(2) + "&mode=2"));
        AppHost.screenshot(week, "epg-week-tablet");
    }

    /** J15 on a tablet: turned while a later day shows, the guide shows one list, not two. */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletGuideTurnedShowsOneList() throws Exception {
        host();
        ActivityController<EPGProgramActivity_HD> c = Robolectric.buildActivity(EPGProgramActivity_HD.class, weekIntent(EPGProgramActivity_HD.class)).setup();
        c.get().findViewById(R.id.day3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.list_fragment)).getChildCount());
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.list_fragment)).getChildCount());
    }

    /** J15: turned while a later day's tab shows, the guide shows one list, not two. */
    @Test
    public void weekGuideTurnedShowsOneList() throws Exception {
        host();
        ActivityController<EPGProgramActivity> c = Robolectric.buildActivity(EPGProgramActivity.class, weekIntent(EPGProgramActivity.class)).setup();
        c.get().getActionBar().selectTab(c.get().getActionBar().getTabAt(2));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.context)).getChildCount());
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.context)).getChildCount());
    }

    /**
     * J16, J19: the current programme's dialog switches the TV; watching a channel rated above the
     * box's level asks for the PIN, then the phone plays the box's stream; the channel changes from
     * the list and by a swipe; the box taking its tuner back ends playback with its message.
     */
    @Test
    public void currentProgrammeSwitchesTheTvAndPlaysOnThePhone() throws Exception {
        Activity epg = openGuide(homeWithBox());
        ListView lv = epg.findViewById(R.id.listView);
        Activity dialog = tapChannel(lv, "50 Metro News");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.now_playing).getVisibility());
        assertTrue(text(dialog, R.id.intro).length() > 0);
        dialog.findViewById(R.id.btn_1).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(AppHost.waitFor(() -> log("SETCHANNEL channel=50"), 5));

        dialog = tapChannel(lv, "51 Money Today");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_2).getVisibility());
        dialog.findViewById(R.id.btn_2).performClick();
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.ufi_parental_control_msg).equals(message()), 10));
        assertTrue(log("GETCHANNELURL service=102"));
        AlertDialog pin = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertSame(dialog, activityOf(pin));
        ((EditText) shadowOf(pin).getView()).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
        assertTrue(log("CHECKPARENTALCONTROLS -> 1"));
        assertEquals(EPGVideoPlayer.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(app).peekNextStartedActivity().getStringExtra("URL").endsWith("/channel/102.wav"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));

        RuntimeEnvironment.setQualifiers("+land");
        EPGVideoPlayer player = (EPGVideoPlayer) AppHost.next();
        assertTrue(AppHost.waitFor(() -> player.findViewById(R.id.busy).getVisibility() == View.GONE
                && text(player, R.id.channelname).startsWith("51 Money Today"), 10));
        player.findViewById(R.id.playerGuide).performClick();
        AppHost.screenshot(player, "epg-player");

        player.onEPGClick(null);
        ListView channels = player.findViewById(R.id.channelList);
        assertEquals(View.VISIBLE, channels.getVisibility());
        int metro = rows(channels).indexOf("50 Metro News");
        channels.performItemClick(channels.getAdapter().getView(metro, null, channels), metro, metro);
        assertTrue(AppHost.waitFor(() -> log("GETCHANNELURL service=101")
                && player.findViewById(R.id.busy).getVisibility() == View.GONE, 10));
        assertTrue(text(player, R.id.channelname).startsWith("50 Metro News"));

        swipe(player, -1);
        assertTrue(AppHost.waitFor(() -> log("GETCHANNELURL service=102 ") && text(player, R.id.channelname).startsWith("51 Money Today")
                && player.findViewById(R.id.busy).getVisibility() == View.GONE, 10));

        HttpsURLConnection c = (HttpsURLConnection) new URL("https://pairing.provider.example:50443/stub/notice?state=0").openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(AppHost.waitFor(() -> app.getString(R.string.RCU_ERROR_EPG_NO_RESOURCE).equals(message()), 10));
    }

    /** The user leaves the app: it drops the box connection, which frees the phone's notice port. */
    @After
    public void leave() {
        ((RCUApplication) app).connectUtil().Stop();
    }

    // ---- what the user does

    /** The stand-ins up, the phone on Wi-Fi, an empty phone calendar. */
    private void host() throws Exception {
        AppHost.stubs();
        AppHost.wifi();
        logStart = AppHost.stubLog().size();
        HostCalendar.calendars.clear();
        HostCalendar.events.clear();
        Robolectric.setupContentProvider(HostCalendar.class, "com.android.calendar");
    }

    /** The home screen on a later launch: terms accepted, the guide closed. */
    private MainActivity home() {
        app.getSharedPreferences("Preference", 0).edit().putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent guide = shadowOf(app).peekNextStartedActivity();
        if (guide != null && guide.getComponent().getClassName().equals(GuideActivity.class.getName()))
            shadowOf(app).getNextStartedActivity();
        return home;
    }

    /** Pairs the phone with box SN0001 through the app's PairingServer; the home screen then connects to it. */
    private MainActivity homeWithBox() throws Exception {
        host();
        AppHost.pair("111111");
        MainActivity home = home();
        assertTrue(AppHost.waitFor(() -> ((RCUApplication) app).connectUtil().isConnnected(), 20));
        return home;
    }

    /** Logs the ID A123456789 in as IDInfoActivity does: the ID's first box becomes its remote box. */
    private void loginId() throws Exception {
        final String[] reply = {null};
        new LoginServer(app, new LoginServerCallback() {
            public void sd_user_login_callback(String r) { reply[0] = r; }
            public void sd_set_pushstatus_callback(String r) {}
        }).sd_user_login(((RCUApplication) app).connectUtil().sd(), "A123456789", "0912345678", 2);
        assertTrue(AppHost.waitFor(() -> reply[0] != null, 10));
        STBManager stbMan = ((RCUApplication) app).connectUtil().getSTBManager();
        stbMan.setIDInfo(stbMan.conventToSTB(DeviceListResponse.parse(reply[0]).response.device.get(0)));
    }

    /** Taps a channel row and returns the dialog of its current programme. */
    private Activity tapChannel(ListView lv, String channel) throws Exception {
        int i = rows(lv).indexOf(channel);
        lv.performItemClick(rowView(lv, i), i, i);
        Activity dialog = AppHost.next();
        assertTrue(dialog instanceof EPGDialog);
        return dialog;
    }

    /** A horizontal swipe across the middle of the player (-1 leftwards: the next channel); a second passes. */
    private static void swipe(Activity player, int direction) {
        View v = player.getWindow().getDecorView();
        float y = v.getHeight() / 2f, x = v.getWidth() / 2f, dx = direction * (v.getWidth() / 5f + 20);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + step[1] * 100, step[0], x + step[1] * dx, y, 0));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    /** The week guide of 60 Movie One, as its channel row's "7 days" button opens it. */
    private Intent weekIntent(Class<? extends Activity> cls) {
        Intent i = new Intent(app, cls);
        i.putExtra("channelid", "3");
        i.putExtra("serviceid", "201");
        i.putExtra("channelnumber", "60");
        i.putExtra("channeltype", new String[] {"電影"});
        i.putExtra("title", "Movie One");
        return i;
    }

    /** Taps the "7 days" button of a channel row and waits for the guide of that channel. */
    private EPGProgramActivity openWeek(Activity epg, String channel) throws Exception {
        ListView lv = epg.findViewById(R.id.listView);
        rowView(lv, rows(lv).indexOf(channel)).findViewById(R.id.right_arrow).performClick();
        Activity week = AppHost.next();
        assertTrue(week instanceof EPGProgramActivity);
        return (EPGProgramActivity) week;
    }

    /** Selects the tab of day n and waits for its programme list. */
    private ListView dayList(EPGProgramActivity week, int n) throws Exception {
        week.getActionBar().selectTab(week.getActionBar().getTabAt(n));
        ShadowLooper.idleMainLooper();
        final ListView list = week.findViewById(R.id.context).findViewById(android.R.id.list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20));
        return list;
    }

    /** Taps a programme row of a day list and returns the dialog it opens. */
    private Activity tapProgramme(ListView list, String name) {
        List<String> names = programmes(list);
        int i = names.indexOf(name);
        assertTrue(name + " in " + names, i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Activity dialog = AppHost.next();
        assertTrue(dialog instanceof EPGDialog);
        return dialog;
    }

    private static List<String> programmes(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(row(list, i, R.id.programName));
        return out;
    }

    /** Whether the row of a programme shows a mark. */
    private static boolean mark(ListView list, String name, int id) {
        int i = programmes(list).indexOf(name);
        View row = list.getAdapter().getView(i, null, list);
        return row.findViewById(R.id.pvr_info).getVisibility() == View.VISIBLE && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the guide tile and waits for the channel list. */
    private Activity openGuide(MainActivity home) throws Exception {
        home.findViewById(R.id.button_2).performClick();
        Activity epg = AppHost.next();
        assertTrue(epg instanceof EPGChannelActivity);
        assertTrue(AppHost.waitFor(() -> epg.findViewById(R.id.listView) != null
                && ((ListView) epg.findViewById(R.id.listView)).getAdapter().getCount() > 0, 20));
        return epg;
    }

    /** Picks an entry of the single-choice dialog on top. */
    private static void choose(String item) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = d.getListView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (item.equals(String.valueOf(a.getItem(i)))) {
                list.performItemClick(list, i, i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** The phone's calendar, the host's part: calendars and events kept in memory. */
    public static class HostCalendar extends ContentProvider {
        static final List<ContentValues> calendars = new ArrayList<ContentValues>(), events = new ArrayList<ContentValues>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "name"});
            for (int i = 0; i < calendars.size(); i++)
                c.addRow(new Object[] {i + 1, calendars.get(i).getAsString("name")});
            return c;
        }

        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> to = uri.getPath().startsWith("/calendars") ? calendars : events;
            to.add(values);
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), to.size());
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- what the user sees

    /** The row on screen for item i, scrolled into view. */
    private static View rowView(ListView lv, int i) throws Exception {
        lv.setSelection(i);
        assertTrue(AppHost.waitFor(() -> lv.getFirstVisiblePosition() <= i && i <= lv.getLastVisiblePosition(), 5));
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    /** The activity a dialog was built on; one built on the application context can't show on a phone. */
    private static Context activityOf(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** The message of the alert on top. */
    private static String message() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** "number name" of each row of a channel list. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(row(lv, i, R.id.channelnumber) + " " + row(lv, i, R.id.channelname));
        return out;
    }

    private static String row(ListView lv, int i, int id) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** yyyyMMdd of today plus n days in GMT+8, the EPG's day. */
    private static String day(int n) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(System.currentTimeMillis() + n * 86400000L));
    }

    /** Epoch seconds of HHmm on today plus n days in GMT+8, as the feed's times give them. */
    private static long epochAt(int n, String hhmm) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.parse(day(n) + hhmm).getTime() / 1000;
    }

    /** Day of the year of today plus n days in GMT+8: the episode number of the feed's series. */
    private static int dayOfYear(int n) {
        SimpleDateFormat f = new SimpleDateFormat("D", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return Integer.parseInt(f.format(new Date(System.currentTimeMillis() + n * 86400000L)));
    }

    /** A tab's title: MM/dd(weekday) in GMT+8 and the app's locale. */
    private static String tabTitle(int n) {
        Date d = new Date(System.currentTimeMillis() + n * 86400000L);
        SimpleDateFormat day = new SimpleDateFormat("MM/dd", Locale.TAIWAN), week = new SimpleDateFormat("E", Locale.TAIWAN);
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        week.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return day.format(d) + "(" + week.format(d) + ")";
    }

    /** Whether a stand-in logged a line containing what since the test began. */
    private boolean log(String what) throws Exception {
        List<String> lines = AppHost.stubLog();
        for (String l : lines.subList(logStart, lines.size()))
            if (l.contains(what))
                return true;
        return false;
    }
}
