/*
 * Wraps Android logging so every message goes out under the single tag "SmartRCU" with the
 * caller's tag prefixed to the text. Each method first checks a static level shared by all callers
 * and logs only when that level does not exceed the method's priority. dumpBytes turns bytes into
 * hex text for log lines.
 */
package com.fenrotix.smartrculibrary.common;

import android.util.Log;

public class Debug {
    private static final    String  TAG         = "SmartRCU";
    private static final    byte[]  HEX_CHAR    = new byte[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * A message is logged only when its priority is at least this level. The default,
     * Log.VERBOSE, logs everything. Any value above Log.ERROR silences all output.
     */
    private static int      mDebugLevel         = Log.VERBOSE;

    /**
     * Each byte becomes two uppercase hex digits with no separators, so {0x0A, (byte) 0xF9} with
     * len 2 gives "0AF9"; len must not exceed bytes.length or the indexing throws, and a null
     * array gives "".
     */
    public final static String dumpBytes(byte[] bytes, int len) {
        if (bytes == null)
            return "";

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len ; i++) {
            // Masking before the shift keeps a negative byte in range: (byte) 0xF9 promotes to
            // 0xFFFFFFF9, and & 0xf0 then >> 4 leaves 15, the index of 'F'.
            sb.append((char) HEX_CHAR[(bytes[i] & 0xf0) >> 4])
                    .append((char) HEX_CHAR[bytes[i] & 0x0f]);
        }

        return sb.toString();
    }

    /**
     * With Log.WARN, the v, d and i methods log nothing while w and e still log.
     */
    public static void setDebugLevel(int level) {
        mDebugLevel = level;
    }

    public static void v(String tag, String msg) {
        if (mDebugLevel <= Log.VERBOSE)
            Log.v(TAG, tag + ": " + msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (mDebugLevel <= Log.VERBOSE)
            Log.v(TAG, tag + ": " + msg, tr);
    }

    public static void d(String tag, String msg) {
        if (mDebugLevel <= Log.DEBUG)
            Log.d(TAG, tag + ": " + msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (mDebugLevel <= Log.DEBUG)
            Log.d(TAG, tag + ": " + msg, tr);
    }

    public static void i(String tag, String msg) {
        if (mDebugLevel <= Log.INFO)
            Log.i(TAG, tag + ": " + msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (mDebugLevel <= Log.INFO)
            Log.i(TAG, tag + ": " + msg, tr);
    }

    public static void w(String tag, String msg) {
        if (mDebugLevel <= Log.WARN)
            Log.w(TAG, tag + ": " + msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (mDebugLevel <= Log.WARN)
            Log.w(TAG, tag + ": " + msg, tr);
    }

    public static void e(String tag, String msg) {
        if (mDebugLevel <= Log.ERROR)
            Log.e(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (mDebugLevel <= Log.ERROR)
            Log.e(TAG, tag + ": " + msg, tr);
    }
}
