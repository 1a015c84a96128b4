/*
 * Callbacks through which ConnectSTBUtil reports connect results, play URLs, errors, parental
 * answers and playback disconnects.
 */
package com.fenrotix.smartrculibrary.smartrcu;

public interface ConnectSTBUtilCallback {
    void onUtilConnected(   );
    void onUtilConnectFailed( String msg, boolean bStop   );

    void onUtilStartPlayLiveChannel(String url);
    void onUtilStartPlayPVRVideo(String url);

    void onUtilError(String code, String description);
    void onUtilCheckPVRisOff();

    void onUtilGetParentalControlsLevel(int level);
    void onUtilCheckParentalControls(int pass);

    void onUtilPVRVideoDisconnect( );
    void onUtilEpgVideoDisconnect(int error);

}
