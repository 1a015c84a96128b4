/*
 * Receives NetworkTest response bodies: "" on non-200 status, null on failure.
 */
package com.fenrotix.smartrcu.server;

public interface NetworkTestCallback {
	public void sd_checkConnect_callback(String json);
	public void sd_sendDeviceStatus_callback(String json);
}
