/*
 * A Response subclass carrying a list of NotificationData under the JSON key msg.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class NotificationListData extends Response {
	private static final String TAG = NotificationListData.class.getSimpleName();
	/**
	 * Defaults to an empty list, so a reply with no msg key yields an empty list rather than null.
	 */
	@JsonField
	public List<NotificationData> msg = new ArrayList<NotificationData>();
}
