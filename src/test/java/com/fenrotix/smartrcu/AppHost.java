package com.fenrotix.smartrcu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.view.View;

import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServerCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * The host's part of a run, which a phone and its user would do: the stand-ins of stubs/ up, a
 * connected Wi-Fi, and the activities that the app starts created one after the other.
 */
public class AppHost {
    public static final String BSSID = "02:00:00:00:00:01";

    private static RCUApplication lastApp;

    /**
     * Starts the stand-ins once (stubs/start.sh) and restores their data. The app of the test
     * before lets go of its box link first, as a phone has one app at a time on its port 7778.
     * Every test class runs in the NATIVE graphics mode, so all share one sandbox and this AppHost.
     */
    public static void stubs() throws Exception {
        if (lastApp != null && lastApp != RuntimeEnvironment.getApplication())
            lastApp.connectUtil().Stop();
        // A new start of the app is a new process: the StrictMode policy that a media player of the
        // test before set (death on a leaked database) does not carry over, and the databases that
        // its screens, never paused here, left open are collected before that policy returns.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        System.gc();
        System.runFinalization();
        lastApp = (RCUApplication) RuntimeEnvironment.getApplication();
        Process p = new ProcessBuilder("bash", "stubs/start.sh").inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("stubs/start.sh failed");
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://pairing.provider.example:50443/stub/reset").openConnection();
        // Read to the end: bytes left unread go to the JDK's keep-alive cleaner thread, whose read
        // of the socket that disconnect closes throws into the app's crash handler (a crash file).
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
        c.disconnect();
    }

    /** Lines that the stand-ins logged since the test began, one per request or change. */
    public static List<String> stubLog() throws Exception {
        return Files.readAllLines(new File("target/stubs/stubs.log").toPath(), StandardCharsets.UTF_8);
    }

    /** The phone on a Wi-Fi whose access point is BSSID, at 127.0.0.1. */
    public static void wifi() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setRssi(-55);
        shadowOf(info).setMacAddress("0A:1B:2C:3D:4E:5F");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    /** Creates, starts and resumes the next activity that the app started, as the system would. */
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null)
            return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until cond holds or seconds pass; the app's network replies arrive meanwhile. */
    public static boolean waitFor(Callable<Boolean> cond, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (cond.call())
                return true;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return cond.call();
    }

    /**
     * As waitFor, but the main looper's clock moves on 100 ms a step, for work that the app
     * posts with a delay.
     */
    public static boolean waitWithClock(Callable<Boolean> cond, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (cond.call())
                return true;
            Thread.sleep(50);
        }
        return cond.call();
    }

    /** Pairs this phone with a box by its pairing number through the app's own PairingServer. */
    public static String pair(String number) throws Exception {
        return pairingServer(true, number);
    }

    /** The boxes paired with this phone on the Wi-Fi BSSID, as the pairing server lists them. */
    public static String pairedList() throws Exception {
        return pairingServer(false, null);
    }

    private static String pairingServer(boolean pair, String number) throws Exception {
        RCUApplication app = (RCUApplication) RuntimeEnvironment.getApplication();
        String[] reply = new String[1];
        PairingServer ps = new PairingServer(app, new PairingServerCallback() {
            public void sd_register_callback(String json) {}
            public void sd_sendPairNumber_callback(String json) { reply[0] = json; }
            public void sd_getPairedStbList_callback(String json) { reply[0] = json; }
            public void sd_getPublicKey_callback(String json) {}
            public void sd_removePairedStb_callback(String json) {}
        });
        if (pair)
            ps.sd_sendPairNumber(app.connectUtil().sd(), number);
        else
            ps.sd_getPairedStbList(app.connectUtil().sd(), BSSID);
        if (!waitFor(() -> reply[0] != null, 10))
            throw new AssertionError("the pairing server did not answer");
        return reply[0];
    }

    /** Saves what the activity's window shows as a PNG (needs GraphicsMode NATIVE). */
    public static File screenshot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
