/*
 * Callback that RemotePlayer registers to receive player notifications made of an event type, a
 * URL and a seek time.
 */
package com.fenrotix.smartrculibrary.remoteplayer;

public interface PlayerCallback {

    public void player_notify_callback(int type, String url, int seektime);
}
