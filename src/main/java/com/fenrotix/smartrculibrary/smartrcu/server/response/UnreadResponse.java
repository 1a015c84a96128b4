package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.UnreadData;

/**
 * Reply with the unread message count: {"response":{"result":0,"count":3}}.
 */
@JsonObject
public class UnreadResponse {
    private static final String TAG = UnreadResponse.class.getSimpleName();

    @JsonField
    public UnreadData response;

    /**
     * Returns null for null or unparsable text and when the reply has no "response" object.
     */
    public static UnreadResponse parse(String json) {
        try {
            UnreadResponse res = LoganSquare.parse(json, UnreadResponse.class);
            if (res == null || res.response == null) return null;
            return res;
        } catch (Exception e) {
            Debug.d(TAG, "Exception", e);
            return null;
        }
    }
}
