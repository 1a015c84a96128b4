package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrotix.common.exception.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * J34 settings, J35 network troubleshooting, J36 usage log and analytics, J37 crash reports;
 * a returning user's start, with the home screen's settings button as the way in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
    @Test
    public void settingsSwitchRemindersAndNotificationsAndOpenTheirScreens() throws Exception {
        // The provider is registered under the calendar authority before the app starts, so the
        // reminder switch's inserts and deletes land in calendars.rows, where the test can see
        // them.
        Calendars calendars = Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        AppHost.stubs();
        // The log's size is read after stubs() and before any tap, so lines from earlier tests
        // cannot satisfy the checks below.
        int from = AppHost.stubLog().size();
        Activity setting = settings(home());
        assertEquals("App version(1.0)", text(setting, R.id.bVersion));
        AppHost.screenshot(setting, "settings");
        SharedPreferences pref = setting.getSharedPreferences("Preference", 0);

        // calendar reminders off (no app calendar yet), on (creates it), off (deletes it)
        tap(setting, R.string.Setting_Remind_Title_1);
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.bRemindByCalender).getVisibility());
        // The default is true, so this passes only if the tap actually stored false under the key.
        assertFalse(pref.getBoolean("bRemindByCalender", true));
        tap(setting, R.string.Setting_Remind_Title_1);
        // With a default of false, this proves the second tap stored true.
        assertTrue(pref.getBoolean("bRemindByCalender", false));
        // rows is a TreeMap, so values() prints as one bracketed list; this checks that exactly
        // one calendar exists and that it has this name.
        assertEquals("[EPG節目表提醒]", calendars.rows.values().toString());
        tap(setting, R.string.Setting_Remind_Title_1);
        // The third tap removes the calendar again. Calendars.delete takes the id from the end of
        // the URI it is given.
        assertTrue(calendars.rows.isEmpty());

        tap(setting, R.string.Setting_Remind_Title_2);
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.bRemindBySTB).getVisibility());
        assertFalse(pref.getBoolean("bRemindBySTB", true));

        // notifications off, then on again: the login stand-in keeps the phone's push status
        String push = "push status of " + ((RCUApplication) setting.getApplication()).connectUtil().sd().mDeviceID + " now ";
        tap(setting, R.string.Setting_Notification);
        assertFalse(pref.getBoolean("bNotification", true));
        assertTrue(waitFor(() -> logged(from, push + "{\"all\":\"0\"}"), 10));
        tap(setting, R.string.Setting_Notification);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.bNotification).getVisibility());
        assertTrue(waitFor(() -> logged(from, push + "{\"all\":\"1\"}"), 10));

        tap(setting, R.string.Setting_PVR);
        // This screen is checked through the intent it starts, not through AppHost.next().
        assertEquals(IDLoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        tap(setting, R.string.Setting_Demo);
        assertTrue(AppHost.next() instanceof GuideActivity);
    }

    @Test
    public void troubleshootingShowsWifiAndEachResult() throws Exception {
        AppHost.stubs();
        int from = AppHost.stubLog().size();
        Activity setting = settings(home());
        tap(setting, R.string.Setting_Troubleshooting);
        Activity ts = AppHost.next();
        // These are the network values the test expects AppHost.wifi(), called in home(), to have
        // set up.
        assertEquals("HomeWiFi", text(ts, R.id.wifissid));
        assertEquals("-55", text(ts, R.id.wifistrength));
        assertEquals("127.0.0.1", text(ts, R.id.wifiip));
        // Just after opening, the title still shows the detecting text; the real result arrives
        // later, hence the wait on the next line.
        assertEquals(ts.getString(R.string.TroubleShooting_detecting), text(ts, R.id.result_title));
        String normal = ts.getString(R.string.TroubleShooting_nornal);
        assertTrue(waitFor(() -> normal.equals(text(ts, R.id.result_title)), 10));
        assertEquals(normal, text(ts, R.id.quality));
        AppHost.screenshot(ts, "troubleshooting");
        assertTrue(logged(from, "/ps/sd_check_connect.php"));
        assertTrue(waitFor(() -> logged(from, " ok, monitor: ") && logged(from, "ssid HomeWiFi dbm -55 aps 0 -> result 0"), 10));

        // a weak signal, then no Wi-Fi at all, each tested again from the action bar
        WifiManager wm = (WifiManager) ts.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        // The signal is weakened on the shared WifiInfo's shadow. The action bar's right button
        // then runs the check again, and the title should change to the low-quality text.
        shadowOf(info).setRssi(-105);
        ts.findViewById(R.id.NavigateRight).performClick();
        assertTrue(waitFor(() -> ts.getString(R.string.TroubleShooting_qualitylow).equals(text(ts, R.id.result_title)), 10));
        wm.setWifiEnabled(false);
        ts.findViewById(R.id.NavigateRight).performClick();
        // With Wi-Fi off, the SSID field is already empty when the click returns, before the
        // check's result arrives.
        assertEquals("", text(ts, R.id.wifissid));
        assertTrue(waitFor(() -> ts.getString(R.string.TroubleShooting_disconnectwifi).equals(text(ts, R.id.result_title)), 10));

        // Wi-Fi back, the pairing server out of reach: back to the settings and open the screen again
        wm.setWifiEnabled(true);
        // The stored pairing-server address is changed before the screen opens again, so the new
        // activity's check reads it and ends in the pairing-disconnected result.
        setting.getSharedPreferences("Preference", 0).edit().putString("ps_url", "http://127.0.0.1:1/ps").commit();
        // Finishing the troubleshooting screen leaves the settings screen on top, so the next tap
        // lands there.
        ts.finish();
        tap(setting, R.string.Setting_Troubleshooting);
        Activity again = AppHost.next();
        assertTrue(waitFor(() -> again.getString(R.string.TroubleShooting_disconnectpairing).equals(text(again, R.id.result_title)), 10));
        assertEquals(again.getString(R.string.TroubleShooting_error), text(again, R.id.quality));
    }

    @Test
    public void usageIsLoggedAndUploadedAtTheNextStart() throws Exception {
        AppHost.stubs();
        int from = AppHost.stubLog().size();
        AppHost.wifi();
        AppHost.pair("111111");
        Activity home = home();
        RCUApplication app = (RCUApplication) home.getApplication();
        // Waits up to 25 s for the box link before keys are sent; opening the settings afterwards
        // produces the analytics hits checked at the end.
        assertTrue(AppHost.waitFor(() -> app.connectUtil().isConnnected(), 25));
        settings(home);
        // two keys sent from the remote screen, which logs them itself
        home.findViewById(R.id.button_6).performClick();
        Activity rcu = AppHost.next();
        rcu.findViewById(R.id.btn_rcu_power).performClick();
        rcu.findViewById(R.id.btn_rcu_power).performClick();
        // a channel watched, as EPGVideoPlayer logs it (no screen opened here plays one)
        app.rms().addWatching_Stream("C", "101", new Date(System.currentTimeMillis() - 60000), new Date());
        // The key rows are still waiting in rms.db at this point; nothing has been uploaded yet.
        assertTrue(rmsLogs(app).contains("\"ty\":\"key\""));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> logged(from, "rms -> 200 OK"), 10));
        // the start connects the box again; the test ends after that, not while it is under way
        assertTrue(AppHost.waitFor(() -> app.connectUtil().isConnnected(), 25));
        // Once the upload succeeds, the key rows are gone from both tables of rms.db.
        assertTrue(waitFor(() -> !rmsLogs(app).contains("\"ty\":\"key\""), 10));
        String upload = "";
        List<String> log = AppHost.stubLog();
        // Every upload line since the mark is joined into one string, so a part can be found
        // whichever upload carried it.
        for (String line : log.subList(from, log.size()))
            if (line.contains("usage log with"))
                upload += line;
        // the start's log as a guest's, the rest under the connected box
        for (String part : new String[] {"\"func\":\"smartdev\"", "\"id\":\"UNKNOWN\"", "\"ty\":\"appstart\"", "\"id\":\"SN0001\"",
                "\"pg\":\"3-1\"", "\"cn\":0,\"code\":\"409\"", "\"cn\":2,\"code\":\"409\"", "\"cur\":\"101\""})
            assertTrue(part + " in " + upload, upload.contains(part));

        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAStub"))
            hits.append(item.msg).append('\n');
        assertTrue(hits.toString(), hits.toString().contains("&t=screenview, &cid="));
        assertTrue(hits.toString(), hits.toString().contains("&cd=設定 - 設定"));
        assertTrue(hits.toString(), hits.toString().contains("&t=event, &ec=首頁, &ea=設定, &ev=0"));
    }

    @Test
    public void aCrashIsReportedAtTheNextStart() throws Exception {
        AppHost.stubs();
        int from = AppHost.stubLog().size();
        RCUApplication app = (RCUApplication) RuntimeEnvironment.getApplication();
        // One process, one app: the handlers that earlier tests' apps left in this JVM go first.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The registered handler is expected to write the trace file checked below when thread t
        // dies.
        ExceptionHandler.register(app);
        Thread t = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        });
        t.start();
        // An uncaught-exception handler runs on the dying thread, so after join() the trace file
        // has been written before the directory is listed.
        t.join();
        File[] traces = app.getFilesDir().listFiles((dir, name) -> name.matches("crash-\\d+\\.stacktrace"));
        assertEquals(1, traces.length);
        List<String> lines = Files.readAllLines(traces[0].toPath());
        // Expected file layout: the OS release, the device model, the app version, then the
        // exception's first line.
        assertEquals(Build.VERSION.RELEASE, lines.get(0));
        assertEquals(Build.MODEL, lines.get(1));
        assertEquals("1.0", lines.get(2));
        assertEquals("java.lang.IllegalStateException: crash for the report", lines.get(3));

        // the next start, as the system starts the app
        app.onCreate();
        assertTrue(waitFor(() -> logged(from, "crash report package=com.fenrotix.smartrcu version=1.0 model="
                + Build.MODEL + " android=" + Build.VERSION.RELEASE + " trace=java.lang.IllegalStateException: crash for the report"), 10));
        // traces[0] was captured before the start, so this checks that the sent trace file is
        // deleted afterwards.
        assertTrue(waitFor(() -> !traces[0].exists(), 10));
    }

    /** A returning user's start: terms accepted, guide seen, a box paired before, Wi-Fi on. */
    private static Activity home() throws Exception {
        // The preferences are seeded before the activity is built, so MainActivity reads them
        // during setup. Callers must run AppHost.stubs() first, because this helper does not.
        AppHost.wifi();
        RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit().putInt("acceptcause", 1)
                .putBoolean("FirstViewDemo", false).putInt("STBListSize", 1).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Activity settings(Activity home) {
        tap(home, R.string.title_activity_setting);
        Activity setting = AppHost.next();
        assertTrue(setting instanceof SettingActivity);
        return setting;
    }

    /** Taps the text as a finger would: the view showing it, or the row around it, takes the click. */
    private static void tap(Activity a, int text) {
        // Searches the whole window from the decor view; if no clickable view shows the text, v is
        // null and performClick fails.
        View v = clickable(a.getWindow().getDecorView(), a.getString(text), null);
        v.performClick();
    }

    /**
     * Depth-first search in child order. handler is the nearest view at or above v that has a
     * click listener. A TextView matches only if such a handler exists, and the first match found
     * wins. For example, a row with a listener that holds a TextView with the text returns the
     * row.
     */
    private static View clickable(View v, String text, View handler) {
        if (v.hasOnClickListeners())
            handler = v;
        // contentEquals compares characters whatever CharSequence type getText() returns, for
        // example styled text.
        if (handler != null && v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return handler;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i), text, handler);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean logged(int from, String part) throws Exception {
        // subList(from, size) is a view of only the lines added since from; a match is any line
        // that contains part.
        List<String> log = AppHost.stubLog();
        for (String line : log.subList(from, log.size()))
            if (line.contains(part))
                return true;
        return false;
    }

    /** Every log row in rms.db, whichever of its two tables holds it. */
    private static String rmsLogs(Context app) {
        StringBuilder all = new StringBuilder();
        // Try-with-resources closes the tables cursor, then the database, even if a query throws.
        try (SQLiteDatabase db = app.openOrCreateDatabase("rms.db", 0, null);
             Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'table_%'", null)) {
            while (tables.moveToNext())
                try (Cursor rows = db.rawQuery("SELECT log FROM " + tables.getString(0), null)) {
                    while (rows.moveToNext())
                        all.append(rows.getString(0)).append('\n');
                }
        }
        return all.toString();
    }

    private static boolean waitFor(Callable<Boolean> cond, int seconds) throws Exception {
        // Unlike a plain wait, waitWithClock also lets the app's delayed posts come due while it
        // polls.
        return AppHost.waitWithClock(cond, seconds);
    }

    /** The phone's calendar provider, which the host lacks: calendars by id, with their names. */
    public static class Calendars extends ContentProvider {
        /**
         * Maps calendar id to name. The TreeMap keeps ids in ascending order for query() and for
         * the toString() check above.
         */
        final Map<Long, String> rows = new TreeMap<>();
        /**
         * The id for the next insert; it starts at 1 and only grows, so a deleted id is never
         * reused.
         */
        long next = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; every call returns all stored calendars
            // as _id and name columns.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "name"});
            for (Map.Entry<Long, String> row : rows.entrySet())
                c.addRow(new Object[] {row.getKey(), row.getValue()});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.put(next, values.getAsString("name"));
            // The first insert stores id 1, returns the given URI without its query and with /1
            // appended, and moves next to 2.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), next++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The id comes from the URI's last segment. A missing id returns 0, a removed one
            // returns 1, and a segment that is not a number throws NumberFormatException.
            return rows.remove(Long.valueOf(uri.getLastPathSegment())) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and always report 0 rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
