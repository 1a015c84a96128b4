package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceListData;

/**
 * Reply with the paired or ID-linked boxes: {"response":{"result":0,"device":[...]}}.
 */
@JsonObject
public class DeviceListResponse {
    private static final String TAG = DeviceListResponse.class.getSimpleName();

    @JsonField
    public DeviceListData response;

    /**
     * Returns null for null or unparsable text and when the reply has no "response" object.
     */
    public static DeviceListResponse parse(String json) {
        try {
            DeviceListResponse res = LoganSquare.parse(json, DeviceListResponse.class);
            if (res == null || res.response == null) return null;
            return res;
        } catch (Exception e) {
            Debug.d(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * A result of 0 means success; any other value is an error code for DefaultServer.
     */
    public boolean isSuccess() {
        return response.result == 0;
    }
}
