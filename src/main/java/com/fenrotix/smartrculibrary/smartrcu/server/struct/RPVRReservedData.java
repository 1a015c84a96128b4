/*
 * Plain holder for nine string fields, eventId among them, that its LoganSquare mapper fills from
 * JSON by exact name and writes back, skipping any that are null.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RPVRReservedData {
    private static final String TAG = RPVRReservedData.class.getSimpleName();

    @JsonField
    public String eventId;
    @JsonField
    public String eventName;
    @JsonField
    public String recEndDate;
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
