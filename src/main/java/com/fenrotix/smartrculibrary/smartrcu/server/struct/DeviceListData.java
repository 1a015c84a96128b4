/*
 * A Response subclass carrying a list of DeviceData records under the JSON key device.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class DeviceListData extends Response {
	private static final String TAG = DeviceListData.class.getSimpleName();
	/**
	 * Starts empty, so a reply with no device key leaves an empty list, not null.
	 */
	@JsonField
	public List<DeviceData> device = new ArrayList<DeviceData>();
}
