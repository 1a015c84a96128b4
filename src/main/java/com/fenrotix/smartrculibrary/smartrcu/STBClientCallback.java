/*
 * Callback interface that carries the results of set-top-box requests back to the caller. Six
 * methods receive a Pool of results, one receives a media type, URL and seek time, and two report
 * disconnections, one of them with an error code.
 */
package com.fenrotix.smartrculibrary.smartrcu;

import com.fenrotix.smartrculibrary.common.Pool;

public interface STBClientCallback {
	 
	abstract public void protocol_connect_callback(Pool resultPool);
	
	abstract public void protocol_testconnect_callback(Pool resultPool);
	
	abstract public void player_notify_callback(int type, String url, int seektime);
	
	abstract public void epg_getchannelurl_callback(Pool resultPool);
	
	abstract public void epg_get_parental_controls_level(Pool resultPool);
	
	abstract public void epg_check_parental_controls(Pool resultPool);
	
	abstract public void pvr_getrecordurl_callback(Pool resultPool);
	
	abstract public void disconnect_pvr_playback_callback();
	
	abstract public void disconnect_live_channel_playback_callback(int errCode);

};
