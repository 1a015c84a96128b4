/*
 * Drives the app's device screens through Robolectric against the stub servers that AppHost
 * starts, and checks the results from outside. Each test first calls start(), which brings the
 * stubs up, puts the phone on Wi-Fi, records in mark how long the stub log already is, and marks
 * terms and guide as done. Activities that the app launches are built from the queued intent by
 * open() or the activity controller. Dialogs are answered through ShadowAlertDialog. Assertions
 * look at views, at the app's connection state, at the saved "single_sn" preference and, through
 * seen(), at stub log lines written after mark.
 */
package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.List;

/** J7-J11: connecting at start, pairing a box, the box list, unpairing, dropping the link in the background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {
    /**
     * Index into the stub log where this test's lines begin. seen() ignores everything before it,
     * so a line from an earlier test or an earlier step cannot satisfy a check.
     */
    private int mark;

    /**
     * JUnit runs this after each test, also after a failed one, so a later test can still open the
     * port.
     */
    @After
    public void dropLink() {
        // the box link holds the phone's UDP port 7778; the next test needs it
        ((RCUApplication) RuntimeEnvironment.getApplication()).connectUtil().Stop();
    }

    @Test
    public void pairListConnectAndUnpair() throws Exception {
        start();
        // setup() runs create, start and resume. Nothing is asked of the user before the upgrade
        // alert, so the test waits for that alert.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the upgrade offer of the start (J6) is declined first
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the click, so the alert is gone before
        // the tile is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.button_5).performClick();
        // Pausing the home screen matches what the system does when the device list comes to the
        // front.
        main.pause();
        ActivityController<?> devices = open();
        Activity list = devices.get();
        assertTrue(list instanceof DeviceActivity);
        // The empty text only becomes visible once the list has loaded and holds no boxes.
        assertTrue(AppHost.waitFor(() -> list.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE, 15));

        // J8: add a box; wrong, expired, then the right pairing number
        list.findViewById(R.id.NavigateLeft).performClick();
        devices.pause();
        ActivityController<?> adding = open();
        Activity add = adding.get();
        assertTrue(add instanceof DeviceAddActivity);
        // pair() resets the shadow dialogs each time, so each of the three messages comes from
        // that attempt's own closing dialog, in the order wrong, expired, accepted.
        assertEquals(add.getString(R.string.pairing_error_00), pair(add, "999999"));
        assertEquals(add.getString(R.string.pairing_error_09), pair(add, "333333"));
        assertEquals(add.getString(R.string.device_add_result_ok_2) + "Living room", pair(add, "111111"));
        // Both the box's test connection and the pairing record must show up in the log after
        // mark.
        assertTrue(seen("box TESTCONNECT ident=") && seen("pairing paired "));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The add screen has finished, so its controller is taken through pause, stop and destroy,
        // as the system would do.
        adding.pause().stop().destroy();

        // J9: back on the list, the new box is selected and connected
        shadowOf(list).receiveResult(new Intent(list, DeviceAddActivity.class), Activity.RESULT_OK, null);
        // The result is handed to the list before it resumes, the same order a device uses for
        // onActivityResult and onResume.
        devices.resume();
        RCUApplication app = (RCUApplication) list.getApplication();
        assertTrue(AppHost.waitFor(() -> app.connectUtil().isConnnected(), 20));
        assertTrue(seen("box CONNECT ident="));
        ListView lv = (ListView) list.findViewById(R.id.listView);
        // row() inflates position 0 afresh from the adapter, so the check sees the adapter's
        // current data rather than a stale row on screen.
        assertTrue(AppHost.waitFor(() -> row(lv).findViewById(R.id.connected).getVisibility() == View.VISIBLE, 5));
        assertEquals("Living room", ((TextView) row(lv).findViewById(R.id.stb_name)).getText().toString());
        AppHost.screenshot(list, "devices-connected");

        // J8: the same number again is refused as already paired
        list.findViewById(R.id.NavigateLeft).performClick();
        devices.pause();
        adding = open();
        // The finished add activity is only used here to resolve a string resource.
        assertEquals(add.getString(R.string.pairing_error_08), pair(adding.get(), "111111"));
        adding.pause().stop().destroy();
        devices.resume();

        // J10: edit mode, delete the box; the list empties and the selection is cleared
        list.findViewById(R.id.NavigateRight).performClick();
        // In edit mode, row 0 must show its delete button before the button is clicked.
        View delete = row(lv).findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertTrue(AppHost.waitFor(() -> list.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE, 15));
        assertTrue(seen("pairing unpaired "));
        // Deleting the selected box leaves an empty string saved under "single_sn"; the key is not
        // removed.
        assertEquals("", app.getSharedPreferences("Preference", 0).getString("single_sn", null));
    }

    @Test
    public void startConnectsTheBoxOfThisWifiAndBackgroundDropsIt() throws Exception {
        start();
        // The box is paired before the app starts, so the app already finds it when it registers.
        AppHost.pair("111111");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RCUApplication app = (RCUApplication) main.get().getApplication();
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // J7: registered, the one paired box on this Wi-Fi is picked and connected
        assertTrue(AppHost.waitFor(() -> app.connectUtil().isConnnected(), 25));
        assertTrue(seen("pairing registered ") && seen("wifiap_bssid=" + AppHost.BSSID) && seen("box CONNECT ident="));
        // SN0001 is the box that number 111111 pairs, the same one the first test names "Living
        // room".
        assertEquals("SN0001", app.getSharedPreferences("Preference", 0).getString("single_sn", null));
        ListView menu = (ListView) main.get().findViewById(R.id.listView_behind_menu);
        // The menu's first adapter row is the header that shows the connection state.
        TextView header = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.title);
        assertEquals(app.getString(R.string.connected) + "Living room", header.getText().toString());

        // J11: another app comes to the front; the link is dropped
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only running task now has a launcher on top, as when another app comes to the front.
        // The connection is checked right after stop.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf(am).setTasks(Collections.singletonList(top));
        main.pause().stop();
        assertFalse(app.connectUtil().isConnnected());
        main.destroy();

        // J7 again: the saved box is found in the list and reconnected; the upgrade is not offered twice
        shadowOf(am).setTasks(Collections.emptyList());
        ShadowAlertDialog.reset();
        mark = AppHost.stubLog().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.waitFor(() -> app.connectUtil().isConnnected(), 25));
        assertTrue(seen("box CONNECT ident="));
        // No dialog at all during the second launch shows that the upgrade is not offered again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void severalBoxesOnThisWifiAreOfferedInADialog() throws Exception {
        start();
        AppHost.pair("111111");
        AppHost.pair("222222");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RCUApplication app = (RCUApplication) main.get().getApplication();
        // the upgrade prompt comes first; the choice is the dialog with a list
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 20));
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Living room", choice.getItems()[0].toString());
        assertEquals("Bedroom", choice.getItems()[1].toString());
        // Item 1 is "Bedroom", the box paired by 222222, so its serial SN0002 is the one saved.
        choice.clickOnItem(1);
        assertTrue(AppHost.waitFor(() -> app.connectUtil().isConnnected(), 20));
        assertEquals("SN0002", app.getSharedPreferences("Preference", 0).getString("single_sn", null));
    }

    /** J7 while the Wi-Fi still connects: its access point is not known yet, and the start goes on. */
    @Test
    public void startWhileTheWifiStillConnects() throws Exception {
        start();
        Context ctx = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        // An unknown BSSID together with a Wi-Fi network still connecting. The active network info
        // that wifi() set stays as it was.
        shadowOf(info).setBSSID(null);
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo connecting = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connecting);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.waitFor(() -> seen("/sd_getPairedStbList.php"), 15));
        // The request still goes out, with the BSSID sent as all zeros.
        assertTrue(seen("wifiap_bssid=00:00:00:00:00:00"));
        assertFalse(main.get().isFinishing());
        main.pause().stop().destroy();
    }

    /** Accepted terms and seen guide, as after the first run. */
    private void start() throws Exception {
        AppHost.stubs();
        AppHost.wifi();
        // The mark is taken after the stubs restart, so lines logged during the restart are not
        // counted.
        mark = AppHost.stubLog().size();
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
        // commit() writes at once, so the activities built afterwards read these values.
        pref.edit().putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
    }


    /** Types the pairing number, taps Pair and returns the message of the dialog that ends it (OK pressed). */
    private String pair(Activity add, String number) throws Exception {
        // Clearing the shadow dialogs stops the previous attempt's closing dialog from ending this
        // wait.
        ShadowAlertDialog.reset();
        ((EditText) add.findViewById(R.id.editText1)).setText(number);
        add.findViewById(R.id.NavigateRight).performClick();
        // ProgressDialog is a subclass of AlertDialog, so the busy dialog shown while pairing is
        // left out explicitly.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 25));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(d).getMessage().toString();
        // The dialog's only button is closed through BUTTON_NEGATIVE. Idling the looper lets the
        // dismissal run before the next step.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return msg;
    }

    private static View row(ListView lv) {
        return lv.getAdapter().getView(0, null, lv);
    }

    private boolean seen(String text) throws Exception {
        List<String> log = AppHost.stubLog();
        // Only log lines from mark to the end are searched, for a plain substring match.
        return log.subList(mark, log.size()).stream().anyMatch(l -> l.contains(text));
    }

    /** Builds the next activity the app started and keeps its controller. */
    private ActivityController<?> open() throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each launch is built only
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The controller is returned, not just the activity, so the test can later pause, resume
        // or destroy the screen.
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
