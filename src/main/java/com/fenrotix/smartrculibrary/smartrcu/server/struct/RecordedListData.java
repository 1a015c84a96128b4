/*
 * Carries a list of RecordedData entries and an upload time on top of the fields it inherits from
 * Response.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class RecordedListData extends Response {
    private static final String TAG = RecordedListData.class.getSimpleName();

    @JsonField
    public List<RecordedData>   items;

    @JsonField
    public long                 uploadTime;

    /**
     * Starts with an empty, mutable list, so items is non-null unless parsing meets a non-array
     * items value.
     */
    public RecordedListData() {
        items = new ArrayList<RecordedData>();
    }

}
