/*
 * A record of ten string fields that LoganSquare maps to JSON keys of the same names. Every field
 * starts null and is written to JSON only once set.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RPVRRecordedData {
	private static final String TAG = RPVRRecordedData.class.getSimpleName();
	@JsonField
	public String eventId;
	@JsonField
	public String eventName;
	@JsonField
	public String recEndDate;
	@JsonField
	public String recId;
	@JsonField
	public String recStartDate;
	@JsonField
	public String recType;
	@JsonField
	public String repeat;
	@JsonField
	public String serviceId;
	@JsonField
	public String smcId;
	@JsonField
	public String status;
}
