package com.fenrotix.smartrcu;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the app as a phone launches it (README: mvn test -Dtest=StartApp). The stand-ins
 * run, the phone is on Wi-Fi, RCUApplication and the launcher activity are built, and each
 * activity that the app starts is created in turn; the screen reached is saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.stubs();
        AppHost.wifi();
        Activity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(() -> false, 2);
        for (Activity a = AppHost.next(); a != null; a = AppHost.next())
            top = a;
        File f = AppHost.screenshot(top, "start");
        System.out.println("The app shows " + top.getClass().getSimpleName() + ": " + f);
    }
}
