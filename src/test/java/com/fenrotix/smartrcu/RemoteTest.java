/*
 * Robolectric tests drive the phone and tablet remote screens against the servers that
 * AppHost.stubs() starts, and check what the box received by reading AppHost.stubLog(). Each test
 * sets mark after connecting and before the actions it checks, so key() and seen() count only
 * later log lines. Key holds are timed by advancing the main looper's clock, not by sleeping. The
 * @After hook stops the box connection so a link from one test does not carry into the next.
 */
package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** J12-J13: remote keys and text input on the box, phone pages and the tablet remote. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteTest {
    /**
     * Index into the stub log where the lines under test begin; key() and seen() take a subList
     * from here, so it must not exceed the log's size.
     */
    private int mark;

    /**
     * Stops the application's box connection after every test, pass or fail.
     */
    @After
    public void dropLink() {
        ((RCUApplication) RuntimeEnvironment.getApplication()).connectUtil().Stop();
    }

    @Test
    public void phoneRemote() throws Exception {
        Activity rcu = openRemote();
        assertTrue(rcu instanceof RCUActivity);
        ViewPager pages = (ViewPager) rcu.findViewById(R.id.guidePages);
        assertEquals(3, pages.getAdapter().getCount());
        // J12: a tap sends one key; a held arrow repeats every half second; VOL tapped sends one
        rcu.findViewById(R.id.btn_rcu_power).performClick();
        press(rcu.findViewById(R.id.btn_rcu_volup), 100);
        rcu.findViewById(R.id.btn_rcu_menu).performClick();
        assertEquals(2, pages.getCurrentItem());
        assertTrue(((RadioButton) rcu.findViewById(R.id.radio2)).isChecked());
        press(rcu.findViewById(R.id.btn_rcu_up), 1200);
        rcu.findViewById(R.id.btn_rcu_ok).performClick();
        pages.setCurrentItem(1, false);
        rcu.findViewById(R.id.btn_rcu_7).performClick();
        // Power, VOL+ held only 100 ms (one code), MENU, the up arrow held 1200 ms (two 38s), OK,
        // then key 7 on page 1: seven codes in that order.
        assertEquals("409 447 122 38 38 10 55", keys(7));
        AppHost.screenshot(rcu, "remote-phone");
        // a held arrow whose touch the pager takes over stops repeating
        mark = AppHost.stubLog().size();
        cancel(rcu.findViewById(R.id.btn_rcu_up), 1200);
        // Three codes are asked for but two are expected, so the wait runs its full five seconds
        // and any extra repeat after the cancel would show up.
        assertEquals("38 38", keys(3));

        // J13: text typed in the dialog goes to the box
        text(rcu, "Island");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletRemote() throws Exception {
        Activity rcu = openRemote();
        assertTrue(rcu instanceof RCUActivity_HD);
        assertTrue(AppHost.waitFor(() -> rcu.findViewById(R.id.btn_rcu_ok) != null, 10));
        rcu.findViewById(R.id.btn_rcu_ok).performClick();
        press(rcu.findViewById(R.id.btn_rcu_chup), 700);
        rcu.findViewById(R.id.btn_rcu_red).performClick();
        // OK, then CH+ held 700 ms sending 427 once, then the red key.
        assertEquals("10 427 403", keys(3));
        AppHost.screenshot(rcu, "remote-tablet");
        mark = AppHost.stubLog().size();
        cancel(rcu.findViewById(R.id.btn_rcu_chup), 700);
        // Asking for two codes when one is expected gives a late repeat time to appear, as in the
        // phone test.
        assertEquals("427", keys(2));
        text(rcu, "News");
    }

    @Test
    public void savedBoxWithoutKeyIsLookedUpOnThePairingServer() throws Exception {
        AppHost.stubs();
        AppHost.wifi();
        mark = AppHost.stubLog().size();
        RCUApplication app = (RCUApplication) RuntimeEnvironment.getApplication();
        AppHost.pair("111111");
        // a box chosen before its key was fetched: the remote finds it in the paired list, gets the key, connects
        app.getSharedPreferences("Preference", 0).edit().putString("name", "Living room").putString("ip", "127.0.0.1")
                .putString("single_sn", "SN0001").commit();
        Activity rcu = Robolectric.buildActivity(RCUActivity.class).setup().get();
        // Twenty-five seconds cover the paired-list lookup, the key fetch and the connect.
        assertTrue(AppHost.waitFor(() -> app.connectUtil().isConnnected(), 25));
        assertTrue(seen("sd_getPairedStbList.php") && seen("single_sn=SN0001") && seen("box CONNECT ident="));
        assertTrue(AppHost.waitFor(() -> rcu.findViewById(R.id.btn_rcu_power) != null, 5));
    }

    /** The phone paired with box SN0001; the app started, connected, and the remote tile tapped. */
    private Activity openRemote() throws Exception {
        AppHost.stubs();
        AppHost.wifi();
        mark = AppHost.stubLog().size();
        RCUApplication app = (RCUApplication) RuntimeEnvironment.getApplication();
        SharedPreferences pref = app.getSharedPreferences("Preference", 0);
        pref.edit().putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
        app.getSharedPreferences("VersionPreference", 0).edit().putString("version", "1.1").commit();
        AppHost.pair("111111");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> app.connectUtil().isConnnected(), 25));
        home.findViewById(R.id.button_6).performClick();
        // Reset after the tile tap, so the keys counted come only from the remote screen.
        mark = AppHost.stubLog().size();
        Activity rcu = AppHost.next();
        // The condition never holds, so this only lets about a second pass for the remote to
        // settle; the result is ignored.
        AppHost.waitFor(() -> false, 1);
        return rcu;
    }

    private void text(Activity rcu, String text) throws Exception {
        // Clears earlier dialogs so getLatestAlertDialog returns the text-input dialog opened
        // below.
        ShadowAlertDialog.reset();
        ArrayList<View> buttons = new ArrayList<View>();
        // The text-input button is found by its visible label, and the first match is used.
        rcu.getWindow().getDecorView().findViewsWithText(buttons, "Text", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rcu.getString(R.string.rcu_text_input), shadowOf(d).getMessage().toString());
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted to the main thread, so the text can be sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.waitFor(() -> seen("box SETTEXT text=" + text), 5));
    }

    /** Touches the key down, holds it for ms (clock time) and lets go. */
    private static void press(View key, long ms) {
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper by ms lets any repeat timer the key posts fire while it is
        // held; the up event is stamped t + ms to match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Touches the key down, holds it for ms (clock time), lets the system cancel the touch and waits two seconds more. */
    private static void cancel(View key, long ms) {
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // A cancel rather than an up, as when a parent view takes over the touch; the following
        // two seconds would give any leftover repeat time to run.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /** The codes of the first n keys the box received, in order. */
    private String keys(int n) throws Exception {
        // The wait's result is ignored; the caller compares whatever codes have arrived.
        AppHost.waitFor(() -> key().size() >= n, 5);
        return String.join(" ", key());
    }

    private List<String> key() throws Exception {
        List<String> log = AppHost.stubLog();
        // Keeps only key-press lines after mark and reduces each to the digits after code=.
        return log.subList(mark, log.size()).stream().filter(l -> l.contains("box KEYPRESS code="))
                .map(l -> l.replaceAll(".*code=(\\d+).*", "$1")).collect(Collectors.toList());
    }

    private boolean seen(String text) throws Exception {
        List<String> log = AppHost.stubLog();
        return log.subList(mark, log.size()).stream().anyMatch(l -> l.contains(text));
    }
}
