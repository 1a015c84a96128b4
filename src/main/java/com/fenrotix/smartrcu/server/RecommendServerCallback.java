/*
 * Receives one RecommendServer response per request kind: null if the request threw, "" on a
 * non-200 status.
 */
package com.fenrotix.smartrcu.server;

public interface RecommendServerCallback {
	public void getHOT_list_callback(String response);
	public void getRecommend_list_callback(String response);
	public void getMovie_list_callback(String response);
    public void getSMOD_list_callback(String response);
    public void getSMOD_item_callback(String response);    
}
