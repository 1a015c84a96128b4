package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Body common to every server reply. result 0 means success; a missing key also reads as 0.
 */
@JsonObject
public class Response {
    private static final String TAG = Response.class.getSimpleName();

    @JsonField
    public int result;
}
