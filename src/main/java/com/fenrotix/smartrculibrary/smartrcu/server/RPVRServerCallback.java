/*
 * Receives one result for each RPVRServer request: each method gets the raw response text on
 * success, or null when that request failed.
 */
package com.fenrotix.smartrculibrary.smartrcu.server;

/**
 * RPVR server callback APIs.
 */
public interface RPVRServerCallback {

    void sd_pvr_login_callback(String data);

    void sd_getRecordedList_callback(String data);

    void sd_getReminderList_callback(String data);

    void sd_getReserveList_callback(String data);

    void comm_add_callback(String data);

    void comm_del_callback(String data);

    void rec_del_callback(String data);

    void reminder_add_callback(String data);

    void reminder_del_callback(String data);

}
