/*
 * Top-level program list with its APPID and UPDATETIME strings, plus two entry points that parse
 * JSON from a string or from a stream. Both log and return null on any exception. Both request
 * garbage collection in finally, whether parsing succeeded or not.
 */
package com.fenrotix.smartrcu.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenrotix.smartrculibrary.common.Debug;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@JsonObject
public class EPGProgramData {
    private static final String TAG = EPGProgramData.class.getSimpleName();

    @JsonField
    public String APPID;

    /**
     * Starts as an empty list, so input without a PROG key keeps it empty. A PROG key holding a
     * non-array sets it to null.
     */
    @JsonField
    public List<EPGProgram> PROG = new ArrayList<>();

    @JsonField
    public String UPDATETIME;

    /**
     * Also returns null, without an exception, when the top-level JSON value is not an object.
     */
    public static EPGProgramData parse(String json) {
        try {
            return LoganSquare.parse(json, EPGProgramData.class);
        } catch (Exception e) {
            Debug.d(TAG, "Exception", e);
            return null;
        } finally {
            System.gc();
        }
    }

    public static EPGProgramData parse(InputStream stream) {
        try {
            return LoganSquare.parse(stream, EPGProgramData.class);
        } catch (Exception e) {
            Debug.d(TAG, "Exception", e);
            return null;
        } finally {
            System.gc();
        }
    }
}
