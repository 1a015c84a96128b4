/*
 * Holds one set-top box's identity, permissions, network addresses, pairing and push state, plus
 * selection and connection flags. The Context is used only to build a fallback display name.
 */
package com.fenrotix.smartrculibrary.smartrcu.struct;

import android.content.Context;
import android.text.TextUtils;

import com.fenrotix.R;

public class STB {
    public String mSingleSN = null;

    public String mName;

    public int mPVRPerm;

    public int mCtrlPerm;

    public String mSmartCard;
    public String mAddress;
    public String mIP;
    public String mBatID;
    public String mNitID;
    public String mSubsID;
    public String mService;
    public String mOrderChannels;
    public int mIsPaired = 0;
    public String mKeyString = null;
    public int mPushStatus = 0;
    public String mCompanyNO;
    public String mStbModel;
    public String mWifiBSSID;

    private Context mContext = null;

    public boolean bSelected = false;
    public boolean bConnected = false;
    public boolean bConnecting = false;

    public STB(Context context) {
        mContext = context;
    }

    @Override
    public String toString() {
        // Gives the address alone, which is null until set.
        return mAddress;
    }

    public String getName() {
        // With no name set, the result is the localized smart-card label followed by mSmartCard,
        // and a null card number is appended as "null".
        return !TextUtils.isEmpty(mName) ? mName : mContext.getString(R.string.ufi_smartcard) + mSmartCard;
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean isSupportHD() {
        // Only these two exact, case-sensitive model strings count, and a null model gives false.
        return TextUtils.equals(mStbModel, "BCM7584") || TextUtils.equals(mStbModel, "X86");
    }
}
