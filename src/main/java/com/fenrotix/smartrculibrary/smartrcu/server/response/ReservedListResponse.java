package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedListData;

/**
 * Reply with the reserved recordings: {"response":{"result":0,"uploadTime":..,"items":[...]}}.
 */
@JsonObject
public class ReservedListResponse {
    private static final String TAG = ReservedListResponse.class.getSimpleName();

    @JsonField
    public ReservedListData response;

    /**
     * Returns null for null or unparsable text and when the reply has no "response" object.
     */
    public static ReservedListResponse parse(String json) {
        try {
            ReservedListResponse res = LoganSquare.parse(json, ReservedListResponse.class);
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
