/*
 * Receives each pairing request's raw response string, or null when the request failed.
 */
package com.fenrotix.smartrculibrary.smartrcu.server;

public interface PairingServerCallback {
    void sd_register_callback(String json);
    void sd_sendPairNumber_callback(String json);
    void sd_getPairedStbList_callback(String json);
    void sd_getPublicKey_callback(String json);
    void sd_removePairedStb_callback(String json);
}
