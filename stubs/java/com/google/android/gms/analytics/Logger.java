/*
 * Stand-in for the analytics service's logger (Google Analytics in Google Play services), which
 * no registry serves here. It only records the level GaUtils sets; the hits themselves are always
 * logged by Tracker so that they can be seen.
 */
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private int mLogLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }
}
