/*
 * Holds one device record as public fields that LoganSquare maps to JSON keys of the same names,
 * and toString returns the record's JSON form.
 */
package com.fenrotix.smartrculibrary.smartrcu.server.struct;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonIgnore;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class DeviceData {
    private static final String TAG = DeviceData.class.getSimpleName();
    /**
     * Excluded from JSON, so it is neither written nor read; a parsed instance starts with false.
     */
    @JsonIgnore
    public boolean isSelected;

    @JsonField
    public String stb_model;
    @JsonField
    public String subs_id;
    @JsonField
    public String service;
    @JsonField
    public long key_update_timestamp;
    @JsonField
    public String smartcard;
    @JsonField
    public String key_string;
    @JsonField
    public String wifiap_bssid;
    @JsonField
    public int pushstatus;
    @JsonField
    public int ctrl_perm;
    @JsonField
    public String address;
    @JsonField
    public String single_sn;
    @JsonField
    public String name;
    @JsonField
    public int pvr_perm;
    @JsonField
    public String bat_id;
    @JsonField
    public String nit_id;
    @JsonField
    public String company_no;
    @JsonField
    public String ip;
    @JsonField
    public int is_paired;
    @JsonField
    public String order_channel;
    /**
     * Serializes through LoganSquare, and any exception is swallowed so the method returns null.
     * The finally block requests a garbage collection on every call, whether serialization
     * succeeded or not.
     */
    @Override
    public String toString() {
        String json = null;
        try {
            json = LoganSquare.serialize(this);
        } catch (Exception e) {
        } finally {
            System.gc();
        }
        return json;
    }
}
