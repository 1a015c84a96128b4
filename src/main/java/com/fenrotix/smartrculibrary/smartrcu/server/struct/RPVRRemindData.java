/*
 * Plain holder for eight string fields that its LoganSquare mapper fills from JSON and writes
 * back; a field absent from the input stays null and is left out on output.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class RPVRRemindData {
    private static final String TAG = RPVRRemindData.class.getSimpleName();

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
