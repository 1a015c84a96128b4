/*
 * Stand-in for the analytics service's client library (Google Analytics in Google Play services),
 * which no registry serves here. It holds only what GaUtils calls. Nothing is sent over the
 * network: each Tracker keeps the hits it is given in memory and logs them under the tag "GAStub".
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final Logger mLogger = new Logger();
    /** One id per app run; every tracker of this instance puts it in its hits as "&cid". */
    private final String mClientId = UUID.randomUUID().toString();
    private int mDispatchPeriod;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new GoogleAnalytics(app);
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /** Seconds between dispatches. The stand-in logs each hit at once, so it only records it. */
    public void setLocalDispatchPeriod(int seconds) {
        mDispatchPeriod = seconds;
    }

    /** configResId names the tracker's xml configuration; the stand-in does not read it. */
    public Tracker newTracker(int configResId) {
        return new Tracker(mClientId);
    }
}
