/*
 * JSON model for a list of reserved entries with an upload time, extending Response so the
 * parent's fields are read and written with it.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class ReservedListData extends Response
{
    private static final String TAG = ReservedListData.class.getSimpleName();

    @JsonField
    public long                 uploadTime;

    /**
     * Starts as an empty list, but parsing an "items" value that is not an array leaves it null.
     */
    @JsonField
    public List<ReservedData> items = new ArrayList<ReservedData>();
}
