/*
 * Describes the phone running the app: model, OS release, brand and app version are read in the
 * constructor, which then calls updateDeviceID. updateDeviceID fetches the WifiManager and derives
 * mMac, mDeviceID and mHash. The WifiManager it stores is what getAPCount and isWifiEnabled use,
 * so calling updateDeviceID again refreshes that handle along with the ID.
 */
package com.fenrotix.smartrculibrary.smartrcu.struct;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenrotix.smartrculibrary.common.Debug;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.Adler32;

public class SmartDevice {
    private static final String TAG = "SmartDevice";

    public String mName;

    public String mMac;

    public String mGCMid;

    public String mModuleType;

    public String mBrand;

    public String mOSVer;

    public String mAPPVer;

    public String mDeviceID;

    public long mHash;

    public Context mContext;

    public boolean mSupportHD = false;
    private WifiManager mWifiMan = null;

    public SmartDevice(Context context) {
        mContext = context;
        mModuleType = Build.MODEL;
        mOSVer = Build.VERSION.RELEASE;
        mBrand = Build.MANUFACTURER;

        Debug.d(TAG, "Brand:" + mBrand);
        Debug.d(TAG, "ModuleType:" + mModuleType);
        Debug.d(TAG, "OSVer:" + mOSVer);
        // HD support is granted from API level 17 upward, whatever the hardware.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mSupportHD = true;
        }

        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            mAPPVer = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException:", e);
            mAPPVer = "UNKNOW";
        }

        mName = mModuleType;

        mGCMid = "";

        // Runs last because it needs mContext, and it is also where mWifiMan gets set.
        updateDeviceID();
    }

    /**
     * Picks the device ID in order of preference: a readable Wi-Fi MAC, then a UUID derived from
     * the Android ID and build fields, and finally a fixed fake value. It then hashes the chosen
     * ID.
     */
    public void updateDeviceID() {
        String ID = "";
        mWifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mMac = getWifiMac();
        Debug.d(TAG, "Get WifiInfo with macAddress=" + mMac);

        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Debug.d(TAG, "Android is is:"+android_id);
        if (!TextUtils.isEmpty(android_id))
            ID = ID + android_id;
        if (!TextUtils.isEmpty(Build.BRAND))
            ID = ID + Build.BRAND;
        if (!TextUtils.isEmpty(Build.MANUFACTURER))
            ID = ID + Build.MANUFACTURER;
        if (!TextUtils.isEmpty(Build.MODEL))
            ID = ID + Build.MODEL;

        // A MAC takes priority, so a MAC of 12:34:56:78:9A:BC gives
        // "KBRO_Android_12:34:56:78:9A:BC".
        if (!TextUtils.isEmpty(mMac))
            mDeviceID = "KBRO_Android_" + mMac;
        else if (!TextUtils.isEmpty(ID))
            mDeviceID = "Android_" + (UUID.nameUUIDFromBytes(ID.getBytes())).toString();
        else
            mDeviceID = "FAKE_Android_FF:FF:FF:FF:FF:FF";

        Debug.d(TAG, "mMac:"+ mMac);
        Debug.d(TAG, "ID:"+ ID);
        Debug.d(TAG, "mDeviceID:"+ mDeviceID);

        // Adler-32 of the ID wrapped in a fixed format gives an unsigned 32-bit value, which fits
        // in the long. The same ID always gives the same hash.
        Adler32 checksum = new Adler32();
        checksum.update(String.format("uFI (%s) sPACE", mDeviceID).getBytes());
        mHash = checksum.getValue();
    }

    public int getAPCount() {
        List<ScanResult> list = mWifiMan.getScanResults();
        // A null scan list counts as zero access points.
        return list != null ? list.size() : 0;
    }

    /**
     * Finds the interface whose name matches iface, ignoring case, and formats its hardware
     * address as uppercase hex pairs joined by colons, so bytes {0x0A, 0xFF} become "0A:FF". It
     * returns null for an empty name, no match, a missing address or any exception.
     */
    public static String getWifiMacFromInterface(String iface) {
        String resp = null;
        if (TextUtils.isEmpty(iface))
            return resp;

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase(iface)) {
                    byte[] hardwareAddress = intf.getHardwareAddress();
                    if (hardwareAddress != null) {
                        StringBuilder buf = new StringBuilder();
                        for (byte aMac : hardwareAddress)
                            buf.append(String.format("%02X:", aMac));
                        // Drops the trailing colon, and an empty address array gives "".
                        if (buf.length() > 0)
                            buf.deleteCharAt(buf.length() - 1);
                        return buf.toString();
                    }
                    // The search stops at the first name match even when that interface has no
                    // address.
                    break;
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return resp;
    }

    private String getWifiMac() {
        String mac = null;
        if (mWifiMan != null) {
            WifiInfo wifiInf = mWifiMan.getConnectionInfo();
            if (wifiInf != null)
                mac = wifiInf.getMacAddress();
        }
        // An empty MAC or the 02:00:00:00:00:00 value is treated as unreadable, and the wlan0
        // interface is tried instead.
        if (TextUtils.isEmpty(mac)
                || TextUtils.equals(mac, "02:00:00:00:00:00"))
            mac = getWifiMacFromInterface("wlan0");
        // If the interface lookup also fails, the result is null, and updateDeviceID falls back to
        // the Android-ID path.
        if (TextUtils.isEmpty(mac)
                || TextUtils.equals(mac, "02:00:00:00:00:00"))
            mac = null;
        return mac;
    }

    public boolean isWifiEnabled() {
        return mWifiMan.isWifiEnabled();
    }

    @Override
    public String toString() {
        // Returns an empty string rather than any device field.
        return "";
    }
}
