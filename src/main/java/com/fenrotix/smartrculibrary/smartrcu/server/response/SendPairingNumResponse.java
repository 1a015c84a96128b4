package com.fenrotix.smartrculibrary.smartrcu.server.response;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.PairingNumData;

/**
 * Reply to a pairing number: {"response":{"result":0,"name":..,"single_sn":..,"ip":..}}.
 */
@JsonObject
public class SendPairingNumResponse {
    private static final String TAG = SendPairingNumResponse.class.getSimpleName();

    @JsonField
    public PairingNumData response;

    /**
     * Returns null for null or unparsable text and when the reply has no "response" object.
     */
    public static SendPairingNumResponse parse(String json) {
        try {
            SendPairingNumResponse res = LoganSquare.parse(json, SendPairingNumResponse.class);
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
