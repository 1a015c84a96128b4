/*
 * Receives AdServer's parsed AdData, or null when the fetch failed.
 */
package com.fenrotix.smartrcu.server;

import com.fenrotix.smartrcu.struct.AdData;

public interface AdServerCallback {
	public void get_data_callback(AdData addata);
}
