/*
 * One notification record with three string fields that LoganSquare maps to JSON keys of the same
 * names.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class NotificationData {
	private static final String TAG = NotificationData.class.getSimpleName();
	@JsonField
	public String content;
	@JsonField
	public String msgid;
	@JsonField
	public String msgref;
}
