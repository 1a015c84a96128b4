/*
 * Controls media playback on a set-top box through the STBClient that ConnectSTBUtil supplies.
 * Each command fetches the client again; when there is none, nothing is sent and 0 or the cached
 * value is returned. setMediaData sends an item either as a photo to display or as a stream with
 * metadata, which play, pause, stop and seek then act on. Playback state and position are cached:
 * the query methods refresh them from the box, while getPlaybackState and isPlaying only read the
 * cache. The constructor registers this object as the player callback, and release unregisters it.
 */
package com.fenrotix.smartrculibrary.remoteplayer;

import android.content.Context;
import android.os.RemoteException;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtil;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RemotePlayer implements PlayerCallback {
    private static final String TAG = "RemotePlayer";

    private Context mContext = null;
    
    private ConnectSTBUtil mConnectSTBUtil = null;

    /**
     * Written only by queryIsPlaying and queryPlaybackState. getDmrState, getPlaybackState and
     * isPlaying read it.
     */
    private int m_nPlaybackState;
    /**
     * Held in milliseconds and written only by queryPlaybackPosition.
     */
    private int m_nPlaybackPosition;

    public RemotePlayer(Context context, ConnectSTBUtil stbUtil) throws RemoteException {
        mContext = context;
        mConnectSTBUtil = stbUtil;
        mConnectSTBUtil.registerPlayerCallback(this);
    }

    public void release() {
        mConnectSTBUtil.unregisterPlayerCallback();
    }


    /**
     * The local path is URL-encoded as UTF-8 so it travels as a single token. For example,
     * "/sdcard/a b.mp3" becomes "%2Fsdcard%2Fa+b.mp3". The raw path is used only if encoding
     * throws.
     */
    public String getItemID(MediaInfo media) {
        String fileurl;
        try {
            fileurl = URLEncoder.encode(media.m_strLocalPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Debug.e(TAG, "Exception", e);
            fileurl = media.m_strLocalPath;
        }
        return fileurl;
    }

    /**
     * Escapes double quotes, backslashes and control characters so the text can sit inside a
     * JSON string; null becomes "".
     */
    private String JsonConvert(String strdata) {
        String strresult = "";
        if(strdata == null)
            return strresult;

        try {
            StringBuilder sb = new StringBuilder();
            for (char c : strdata.toCharArray())
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            strresult = sb.toString();
        } catch (Exception e){
            Debug.e(TAG, "Exception", e);
        }

        return strresult;
    }


    public int setMediaData(MediaItem data) {
        Debug.d(TAG, "setMediaData: " + data.getPath());
        int nRetval = 0;
        // The URL comes from the cloned MediaInfo's local path, which holds this item's path.
        String fileurl = getItemID(data.clone());
        Debug.d(TAG, "[setItem] " + fileurl);
        Debug.d(TAG, "[getMediaType] " + data.getMediaType());
        // Map the item's media type to the STB stream type (2 = photo)
        int mediatype = 0;
        // Unlisted types keep 0, the same stream type as TYPE_VIDEO.
        switch(data.getMediaType()) {
        case Consts.TYPE_VIDEO:
            mediatype = 0;
            break;
        case Consts.TYPE_AUDIO:
            mediatype = 1;
            break;
        case Consts.TYPE_PHOTO:
            mediatype = 2;
            break;
        default:
            break;
        }

        STBClient aClient = mConnectSTBUtil.getSTBClient();
        // A photo sends only its URL. Other types also send the duration in whole seconds (125500
        // ms gives 125) and JSON-escaped title, artist and album.
        if(mediatype == 2) {
            if(aClient != null) {
                nRetval = aClient.sendPlayer_DisplayPhoto(fileurl);
            }

        } else {
            if(aClient != null) {
                nRetval = aClient.sendPlayer_SetupStream(fileurl,
                        mediatype,
                        data.getDurationInMilliSeconds() / 1000,
                        this.JsonConvert(data.getTitle()),
                        this.JsonConvert(data.getArtist()),
                        this.JsonConvert(data.getAlbum()));
            }
        }

        return nRetval;
    }

    /**
     * Box states 1 and 5 both map to stopped. An unknown state returns the cached state without
     * updating it, and with no client the result is 0.
     */
    public int getDmrState() {
        Debug.d(TAG, "getDmrState");
        int nRetval = 0;
        STBClient aClient = mConnectSTBUtil.getSTBClient();
        if(aClient != null) {
            int stbstate = aClient.sendPlayer_GetControlState();
            // Map the STB control state to the player's playback state
            switch (stbstate) {
                case 1:
                    nRetval = Consts.DMR_STATE_STOPPED;
                    break;
                case 2:
                    nRetval = Consts.DMR_STATE_TRANSITIONING;
                    break;
                case 3:
                    nRetval = Consts.DMR_STATE_PLAYING;
                    break;
                case 4:
                    nRetval = Consts.DMR_STATE_PAUSED;
                    break;
                case 5:
                    nRetval = Consts.DMR_STATE_STOPPED;
                    break;
                default:
                    nRetval = m_nPlaybackState;
                    break;
            }
        }
        return  nRetval;
    }

    public int play() {
        Debug.d(TAG, "play");
        int nRetval = 0;

        STBClient aClient = mConnectSTBUtil.getSTBClient();
        if(aClient != null) {
            nRetval = aClient.sendPlayer_Play();
        }

        return (nRetval);
    }

    public int pause() {
        Debug.d(TAG, "pause");
        int nRetval = 0;

        STBClient aClient = mConnectSTBUtil.getSTBClient();
        if(aClient != null) {
            nRetval = aClient.sendPlayer_Pause();
        }

        return (nRetval);
    }

    public int stop() {
        Debug.d(TAG, "stop");
        int nRetval = 0;

        STBClient aClient = mConnectSTBUtil.getSTBClient();
        if(aClient != null) {
            nRetval = aClient.sendPlayer_Stop();
        }

        return (nRetval);
    }

    /**
     * The position arrives in milliseconds and is sent in whole seconds, so 90500 becomes 90.
     */
    public int seek(long size) {
        Debug.d(TAG, "seek " + size);
        int nRetval = 0;

        STBClient aClient = mConnectSTBUtil.getSTBClient();
        if(aClient != null) {
            nRetval = aClient.sendPlayer_Seek((int)(size/1000));
        }

        return  (nRetval);
    }

    public int getPosition() {
        // The logged value is the position before this call's query; the return value is the
        // refreshed one.
        Debug.d(TAG, "getPosition " + m_nPlaybackPosition);
        queryPlaybackPosition();
        return (m_nPlaybackPosition);
    }

    public int queryPlaybackPosition() {
        Debug.d(TAG, "queryPlaybackPosition");
        STBClient aClient = mConnectSTBUtil.getSTBClient();
        if(aClient != null) {
            int nvalue = aClient.sendPlayer_GetTimePosition();
            // The box reports seconds, so 42 becomes 42000. A reply of zero or less keeps the
            // previous position.
            if(nvalue > 0){
                m_nPlaybackPosition = nvalue * 1000;
            }
        }
        return (m_nPlaybackPosition);
    }

    public int getPlaybackState() {
        return (m_nPlaybackState);
    }

    /**
     * Uses the cached state, which only queryIsPlaying and queryPlaybackState refresh.
     */
    public boolean isPlaying() {
        return (m_nPlaybackState == Consts.DMR_STATE_PLAYING);
    }

    /**
     * Same state mapping as getDmrState, but the result is stored. An unknown state keeps the
     * previous cached state.
     */
    public boolean queryIsPlaying() {
        Debug.d(TAG, "isPlaying");
        boolean bRetval = false;
        STBClient aClient = mConnectSTBUtil.getSTBClient();
        if(aClient != null) {
            int nvalue = aClient.sendPlayer_GetControlState();
            switch (nvalue) {
                case 1:
                    m_nPlaybackState = Consts.DMR_STATE_STOPPED;
                    break;
                case 2:
                    m_nPlaybackState = Consts.DMR_STATE_TRANSITIONING;
                    break;
                case 3:
                    m_nPlaybackState = Consts.DMR_STATE_PLAYING;
                    break;
                case 4:
                    m_nPlaybackState = Consts.DMR_STATE_PAUSED;
                    break;
                case 5:
                    m_nPlaybackState = Consts.DMR_STATE_STOPPED;
                    break;
            }
        }
        bRetval = (m_nPlaybackState == Consts.DMR_STATE_PLAYING);
        return (bRetval);
    }

    /**
     * Refreshes and returns the cached state. With no client, or an unknown state, the previous
     * value is returned.
     */
    public int queryPlaybackState() {
        Debug.d(TAG, "getPlayerState");
        STBClient aClient = mConnectSTBUtil.getSTBClient();
        if(aClient != null) {
            int nvalue = aClient.sendPlayer_GetControlState();
            switch (nvalue) {
                case 1:
                    m_nPlaybackState = Consts.DMR_STATE_STOPPED;
                    break;
                case 2:
                    m_nPlaybackState = Consts.DMR_STATE_TRANSITIONING;
                    break;
                case 3:
                    m_nPlaybackState = Consts.DMR_STATE_PLAYING;
                    break;
                case 4:
                    m_nPlaybackState = Consts.DMR_STATE_PAUSED;
                    break;
                case 5:
                    m_nPlaybackState = Consts.DMR_STATE_STOPPED;
                    break;
            }
        }
        return (m_nPlaybackState);
    }

    /*********************************************
     * player callback
     *
     */
    
    public void player_notify_callback(final int type, final String url, final int seektime) {
        Debug.d (TAG, "player_notify_callback type:"+ type);
        Debug.d (TAG, "player_notify_callback value:"+ url );
        Debug.d (TAG, "player_notify_callback flag:"+ seektime);

    }
   
}
