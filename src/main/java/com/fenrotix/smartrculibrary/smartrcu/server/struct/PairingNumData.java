package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Body of the pairing number reply: the box that the number belongs to.
 */
@JsonObject
public class PairingNumData extends Response {
    private static final String TAG = PairingNumData.class.getSimpleName();

    @JsonField
    public String ip;
    @JsonField
    public String name;
    @JsonField
    public String single_sn;
}
