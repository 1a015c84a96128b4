/*
 * Drives a fresh install through its first launch: the terms screen is accepted, the guide is left
 * from its last page, and the pairing screen is started with a flag saying it came from the home
 * screen. A second launch is then checked to start nothing. The steps share one SharedPreferences
 * file, so their order matters.
 */
package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J1: terms, then the guide, then pairing a box; a second launch goes straight home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {
    @Test
    public void firstLaunchShowsTermsThenGuideThenPairing() throws Exception {
        AppHost.stubs();
        AppHost.wifi();
        // With no stored acceptance yet, this first launch must start the terms screen, which is
        // fetched through AppHost.next and checked by type.
        Robolectric.buildActivity(MainActivity.class).setup();

        Activity cause = AppHost.next();
        assertTrue(cause instanceof CauseActivity);
        ((CheckBox) cause.findViewById(R.id.checkBox1)).setChecked(true);
        cause.findViewById(R.id.button1).performClick();
        // File "Preference" in mode 0 (private) is the file the app reads; acceptcause 1 marks the
        // terms as accepted.
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
        assertEquals(1, pref.getInt("acceptcause", 0));
        assertTrue(cause.isFinishing());

        Activity guide = AppHost.next();
        assertTrue(guide instanceof GuideActivity);
        // The guide must clear FirstViewDemo; the default of true here makes a missing key fail
        // the check.
        assertFalse(pref.getBoolean("FirstViewDemo", true));
        assertTrue(((RCUApplication) guide.getApplication()).isGuideShow());
        ((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(4, false);
        guide.findViewById(R.id.close).performClick();
        Intent started = shadowOf(guide).getNextStartedActivity();
        assertEquals(DeviceAddActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("FromMainActivity", false));

        // Both keys are now stored, so this launch should queue no new activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
