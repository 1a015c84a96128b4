/*
 * Holds one record with string, int and double members plus a recommend list of nested SMOD
 * records, filled and written through SMOD$$JsonObjectMapper. parse converts a JSON string to an
 * instance.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class SMOD
{
    private static final String TAG = SMOD.class.getSimpleName();

    @JsonField
    public String actor;
    @JsonField
    public String cp1;
    @JsonField
    public String cp2;
    @JsonField
    public String description;
    @JsonField
    public String director;
    @JsonField
    public String enddate;
    @JsonField
    public String genreChi;
    @JsonField
    public String group;
    @JsonField
    public String groupName;
    @JsonField
    public String id;
    @JsonField
    public int l1id;
    @JsonField
    public int l2id;
    @JsonField
    public String language;
    @JsonField
    public String languageChi;
    @JsonField
    public int length;
    @JsonField
    public String msg;
    @JsonField
    public String name;
    @JsonField
    public String nameKey;
    @JsonField
    public String poster;
    @JsonField
    public int prices;
    /**
     * Starts as an empty list, so a record whose JSON has no recommend key still has a non-null
     * list, and serializing it writes recommend as [].
     */
    @JsonField
    public List<SMOD> recommend=new ArrayList<>();
    @JsonField
    public String result;
    @JsonField
    public double score;
    @JsonField
    public String sdhd;
    @JsonField
    public String serviceLink;
    @JsonField
    public String serviceParam;
    @JsonField
    public String type;
    @JsonField
    public String uploaddate;
    @JsonField
    public String vtid;

    /**
     * Returns null when the text is not a JSON object or when parsing throws. A thrown exception
     * is passed to Debug.d under this class's tag.
     */
    public static SMOD parse(String json)
    {
        try
        {
            return LoganSquare.parse(json, SMOD.class);
        } catch (Exception ex)
        {
            Debug.d(TAG, "Exception", ex);
            return null;
        }
    }
}
