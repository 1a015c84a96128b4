/*
 * Stand-in for the analytics service's tracker (Google Analytics in Google Play services), which
 * no registry serves here. send() adds the client id ("&cid") and the current screen name ("&cd")
 * to the hit, keeps it in memory when the sample rate lets it through, and logs it with
 * android.util.Log under the tag "GAStub".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAStub";

    private final String mClientId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mScreenName;
    private double mSampleRate = 100d;

    Tracker(String clientId) {
        mClientId = clientId;
    }

    /** Percent of clients whose hits are kept; a client is in or out by its id, for all its hits. */
    public void setSampleRate(double percent) {
        mSampleRate = percent;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        if ((mClientId.hashCode() & 0x7fffffff) % 10000 >= mSampleRate * 100) {
            return;
        }
        Map<String, String> hit = new LinkedHashMap<String, String>(params);
        hit.put("&cid", mClientId);
        if (mScreenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", mScreenName);
        }
        int count;
        synchronized (mHits) {
            mHits.add(hit);
            count = mHits.size();
        }
        Log.i(TAG, "hit " + count + ": " + hit);
    }
}
