package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.NotificationListData;

/**
 * Reply with notification messages: {"response":{"result":0,"msg":[...]}}.
 */
@JsonObject
public class NotificationResponse {
    private static final String TAG = NotificationResponse.class.getSimpleName();

    @JsonField
    public NotificationListData response;

    /**
     * Returns null for null or unparsable text and when the reply has no "response" object.
     */
    public static NotificationResponse parse(String json) {
        try {
            NotificationResponse res = LoganSquare.parse(json, NotificationResponse.class);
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
