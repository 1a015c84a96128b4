/*
 * Reply that carries an unread count next to the inherited result. Both ints default to 0 when
 * their keys are absent.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Body of the unread count reply.
 */
@JsonObject
public class UnreadData extends Response {
    private static final String TAG = UnreadData.class.getSimpleName();

    @JsonField
    public int count;
}
