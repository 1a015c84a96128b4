/*
 * Holds one record as thirteen public fields that RMSLog$$JsonObjectMapper fills through
 * LoganSquare. parse turns a JSON string into a record, and toString turns a record back into JSON
 * text.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;

@JsonObject
public class RMSLog {
    private static final String TAG = RMSLog.class.getSimpleName();

    @JsonField
    public String actid;
    @JsonField
    public String ap;
    @JsonField
    public int cn;
    @JsonField
    public String code;
    @JsonField
    public String cur;
    @JsonField
    public String et;
    @JsonField
    public String id;
    @JsonField
    public String li;
    @JsonField
    public String pg;
    @JsonField
    public String pt;
    @JsonField
    public String st;
    @JsonField
    public String ti;
    @JsonField
    public String ty;

    /**
     * Returns null both when the text is not a JSON object and when parsing throws. In the second
     * case, the exception is passed to Debug.d with this class's tag.
     */
    public static RMSLog parse(String json)
    {
        try
        {
            return LoganSquare.parse(json, RMSLog.class);
        } catch (Exception ex)
        {
            Debug.d(TAG, "Exception", ex);
            return null;
        } finally
        {
            System.gc();
        }
    }

    @Override
    public String toString()
    {
        try
        {
            return LoganSquare.serialize(this);
        } catch (Exception ex)
        {
            return null;
        } finally
        {
            System.gc();
        }
    }
}
