/*
 * Wraps Google Analytics for the app: init builds one shared tracker from the global_tracker XML
 * config, and reportScreen and reportEvent send screen-view and event hits through that tracker.
 * init must run before either report method, because both use the static tracker it sets.
 */
package com.fenrotix.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrculibrary.common.Debug;

public class GaUtils
{
  static private final String TAG = GaUtils.class.getSimpleName();
  static private Tracker mTracker = null;
  static private GoogleAnalytics mAnalytics = null;

  public static void init(Context context) {
    mAnalytics = GoogleAnalytics.getInstance(context);
    if (mAnalytics != null) {
      mAnalytics.getLogger().setLogLevel(Logger.LogLevel.ERROR);
    }
    // Queued hits are dispatched in batches every 30 seconds rather than one by one.
    mAnalytics.setLocalDispatchPeriod(30);
    mTracker = mAnalytics.newTracker(R.xml.global_tracker);
    // A sample rate of 100 sends hits from every user instead of a subset.
    mTracker.setSampleRate(100d);
  }

  public static void reportScreen(String screen) {
    if (TextUtils.isEmpty(screen)) {
      return;
    }

    Debug.d(TAG, "GA screen:" + screen);
    mTracker.setScreenName(screen);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  public static void reportEvent(
    String category,
    String action,
    String label,
    long value
  ) {
    // An event with no category or no action is dropped without sending; the label may be empty.
    if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action)) {
      return;
    }

    mTracker.send(new HitBuilders.EventBuilder()
      .setCategory(category)
      .setAction(action)
      .setLabel(label)
      .setValue(value)
      .build()
    );
  }
}
