/*
 * Tracks the set-top boxes found on the network and which one is selected, being paired, or
 * remembered as the remote box. Discovered boxes arrive as DeviceData, are converted by
 * conventToSTB and kept in a Vector, and selection and pairing pick entries from that list by
 * single_sn. The selected box is saved in the "Preference" shared preferences and the remote box
 * in "IDPreference", and the constructor reads both back. ConnectSTBUtil reports whether a
 * connection is up, and that decides whether the selected box or the remote box supplies the
 * default nit, bat and order channel.
 */
package com.fenrotix.smartrculibrary.smartrcu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;
import com.fenrotix.smartrculibrary.smartrcu.struct.STB;

import java.util.Vector;

public class STBManager {
    private static final String TAG = "STBManager";
    private Context mContext = null;
    public STB mSelectedSTB = null;
    public STB mPairingSTB = null;
    /**
     * Box loaded from "IDPreference"; it is null whenever no smart card number is stored there.
     */
    public STB mRemoteSTB = null;   
    private boolean bPairing = false;
    private Vector<STB> mSTBList;

    /**
     * Fallback bat id used when there is no stored or remote value; clearIDInfo also writes it
     * back.
     */
    private String mDefaultBatID = "0";  
    private String mDefaultOrderChannel = "";
    private ConnectSTBUtil mConnectSTBUtil = null;

    /**
     * Restores the last selected box from preferences first and then the remote box, so both exist
     * before any discovery runs; the boolean from getSeletedSTBInfo is ignored here.
     */
    public STBManager(Context c, ConnectSTBUtil csu) {
        mContext = c;
        mConnectSTBUtil = csu;
        mSelectedSTB = new STB(mContext);
        mSelectedSTB.bSelected = true;
        mSTBList = new Vector<STB>();
        getSeletedSTBInfo();
        mRemoteSTB = getIDInfoLocal();
    }
    
    /** starting pair mode*/
    public void startPairing(){
        bPairing = true;
        // Starts from a blank box; the caller must set its mSingleSN before calling finishPairing,
        // which calls equals on it.
        mPairingSTB = new STB(mContext);
    }
    
    /** is pairing mode*/
    public boolean isPairing(){
        return bPairing;
    }
    
    /** finish pair mode*/
    public void finishPairing(){
        // choose paired STB
        for (STB item : mSTBList) {
            // The first list entry with the same single_sn becomes the selected box and is saved;
            // if nothing matches, pairing mode stays on and mPairingSTB is kept.
            if(mPairingSTB.mSingleSN.equals(item.mSingleSN)) {
                mSelectedSTB = item;
                mSelectedSTB.bSelected = true;
                bPairing = false;//finish pairing
                mPairingSTB = null;
                setSeletedSTBInfo();
                break; 
            }
        }
    }

    /** clear list of discovered mobile device(STB)*/
    public void clearList(){
        mSTBList.clear();
    }
    
    /**
     * Copies the device fields one by one into a new STB; the selection and connection flags are
     * not set here.
     */
    public STB conventToSTB(DeviceData data){
        STB stb = new STB(mContext);
        stb.mName = data.name;
        stb.mSingleSN = data.single_sn;
        stb.mSmartCard = data.smartcard;
        stb.mSubsID = data.subs_id;
        stb.mCompanyNO = data.company_no;
        stb.mIP = data.ip;
        stb.mAddress = data.address;
        stb.mOrderChannels = data.order_channel;
        stb.mNitID = data.nit_id;
        stb.mBatID = data.bat_id;
        stb.mPVRPerm = data.pvr_perm;
        stb.mCtrlPerm = data.ctrl_perm;
        stb.mIsPaired = data.is_paired;
        stb.mStbModel = data.stb_model;
        stb.mKeyString = data.key_string;
        stb.mWifiBSSID = data.wifiap_bssid;
        return stb;
    }
    
    /** add mobile device(STB) to list*/
    public void addSTB(DeviceData data){        
        // Duplicates are not filtered, so the same single_sn can appear twice, and the lookups
        // below take the first match.
        mSTBList.add(conventToSTB(data));
    }
    
    /** get list of discovered mobile device(STB)*/
    public Vector<STB> getList(){
        return mSTBList;
    }
    
    public int size(){
        return mSTBList.size();
    }
    
    /** get the name of mobile device(STB) from list*/  
    public String getPairedNameFromList(STB mSTB){
        String pairedName = null;
        for (STB item : mSTBList) {
            if(mSTB.mSingleSN.equals(item.mSingleSN)) {
                pairedName = item.getName();
                break;
            }
        }
        return pairedName;

    }
    
    /** update select information */
    public void selectSTB(STB selectedSTB){
        // Clears the selection and connection flags on every listed box so that only the given one
        // is marked. Nothing is saved here; call setSeletedSTBInfo to keep the choice.
        for (STB item : mSTBList) {
            item.bSelected = false;
            item.bConnected = false;
            item.bConnecting = false;
        }
        selectedSTB.bSelected = true;
        mSelectedSTB = selectedSTB;
    }
    
    /** clear select STB information*/
    public void clearSeletedSTBInfo(){
        Debug.d(TAG,"clearSeletedSTBInfo");
        for (STB item : mSTBList) {
            item.bSelected = false;
            item.bConnected = false;
            item.bConnecting = false;
        }
        mSelectedSTB = new STB(mContext);
        
        //clear saved information of mobile device(STB) in phone database
        SharedPreferences sp = mContext.getSharedPreferences("Preference",Context.MODE_PRIVATE);
        // Keys are overwritten with empty strings rather than removed, so getSeletedSTBInfo then
        // reads "" for nit_id and bat_id instead of its defaults and returns false because ip is
        // empty. The two permission values match its defaults of 0 and 2.
        sp.edit().putString("name", "")
            .putString("ip", "")
            .putString("single_sn", "")      
            .putString("key_string", "")
            .putString("nit_id", "")      
            .putString("bat_id", "")         
            .putString("order_channel", "") 
            .putString("smartcard", "") 
            .putInt("pvr_perm", 0) 
            .putInt("ctrl_perm", 2)
            .commit();
    }
    
    /**
     * Writes the selected box to "Preference" with commit, which returns only after the write
     * finishes; getSeletedSTBInfo reads the same keys.
     */
    public void setSeletedSTBInfo(){
        SharedPreferences sp = mContext.getSharedPreferences("Preference",Context.MODE_PRIVATE);
        sp.edit().putString("name", mSelectedSTB.getName())
            .putString("ip", mSelectedSTB.mIP)
            .putString("single_sn", mSelectedSTB.mSingleSN)    
            .putString("key_string", mSelectedSTB.mKeyString)
            .putString("nit_id", mSelectedSTB.mNitID)      
            .putString("bat_id", mSelectedSTB.mBatID)         
            .putString("order_channel", mSelectedSTB.mOrderChannels) 
            .putString("smartcard", mSelectedSTB.mSmartCard) 
            .putInt("pvr_perm", mSelectedSTB.mPVRPerm) 
            .putInt("ctrl_perm", mSelectedSTB.mCtrlPerm)
            .commit();
    }
    
    public boolean getSeletedSTBInfo(){
        SharedPreferences sp = mContext.getSharedPreferences("Preference",Context.MODE_PRIVATE);
        // Fills whatever object mSelectedSTB points to, which may be a list entry, so that entry's
        // fields are overwritten as well.
        mSelectedSTB.mName = sp.getString("name", null); 
        mSelectedSTB.mIP = sp.getString("ip", null);     
        mSelectedSTB.mKeyString = sp.getString("key_string", null);
        mSelectedSTB.mSingleSN = sp.getString("single_sn", null);
        mSelectedSTB.mNitID = sp.getString("nit_id", "21");  
        mSelectedSTB.mBatID = sp.getString("bat_id", mDefaultBatID);
        mSelectedSTB.mOrderChannels = sp.getString("order_channel", null);
        mSelectedSTB.mSmartCard = sp.getString("smartcard", null);
        mSelectedSTB.mPVRPerm = sp.getInt("pvr_perm", 0);
        mSelectedSTB.mCtrlPerm = sp.getInt("ctrl_perm", 2);
        // True only when ip and single_sn are both non-null and non-empty; for example, a saved ip
        // with an empty single_sn gives false.
        return (mSelectedSTB.mIP != null && !mSelectedSTB.mIP.isEmpty() && mSelectedSTB.mSingleSN != null && !mSelectedSTB.mSingleSN.isEmpty());
    }

    /** check whether is select before*/
    public boolean checkSaveSTBInfoinList(String bssid){

        if(getSeletedSTBInfo()){
            boolean bFind = false;
            //check list

            for (STB item : mSTBList) {
                // A null bssid turns the Wi-Fi filter off; otherwise entries whose access point
                // BSSID differs are skipped.
                if (bssid != null && TextUtils.equals(item.mWifiBSSID, bssid) == false)
                    continue;
                
                // An entry with control permission 0 is never chosen. On a match the list entry
                // replaces mSelectedSTB, and the preferences are left unchanged.
                if(mSelectedSTB.mSingleSN.equals(item.mSingleSN) && item.mCtrlPerm != 0){
                    bFind = true;
                    mSelectedSTB = item; 
                    break;
                }
            }

            return bFind; 
        }
        else 
            return false;
    }
    

    public boolean isGuest() {
        // Guest means there is no live connection and no remote box with a stored smart card
        // number.
        return mConnectSTBUtil.isConnnected() == false && hasRemote() == false; 
    }
    public boolean isConnnected() {
        return mConnectSTBUtil.isConnnected(); 
    }
    private boolean hasRemote() {
        return mRemoteSTB != null && mRemoteSTB.mSmartCard != null && !mRemoteSTB.mSmartCard.isEmpty();
    }
    
    public String get_default_nit() {
        // When connected, the result is the selected box's nit; when not connected, it is the
        // remote box's nit if one is stored, otherwise "21". For example, offline with no remote
        // box gives "21".
        String nit = "21";
        
        if (mConnectSTBUtil.isConnnected() == false) {
            if (hasRemote())
                nit = mRemoteSTB.mNitID;
        } else {
            nit = mSelectedSTB.mNitID;
        }

        return nit;
    }

    public String get_default_bat() {
        // Chosen the same way as get_default_nit, with mDefaultBatID ("0") as the fallback;
        // get_default_order_channel below falls back to an empty string.
        String bat = mDefaultBatID;
        
        if (mConnectSTBUtil.isConnnected() == false) {
            if (hasRemote())
                bat = mRemoteSTB.mBatID;
        } else {
            bat = mSelectedSTB.mBatID;
        }

        return bat;
    }

    public String get_default_order_channel() {
        String order_channel = mDefaultOrderChannel;
        
        if (mConnectSTBUtil.isConnnected() == false) {
            if (hasRemote())
                order_channel = mRemoteSTB.mOrderChannels;
        } else {
            order_channel = mSelectedSTB.mOrderChannels;
        }

        return order_channel;
    }

    public void clearIDInfo() {

        Debug.d(TAG,"clearIDInfo");

        SharedPreferences PVRInfo = mContext.getSharedPreferences("IDPreference",Context.MODE_PRIVATE);
        // The smart card is written as "", so a later getIDInfoLocal returns null; the other keys
        // get the same defaults that getIDInfoLocal uses.
        PVRInfo.edit()
            .putString("smartcard", "")
            .putString("address", "")
            .putString("bat_id", mDefaultBatID)
            .putString("nit_id", "21") 
            .putString("order_channel", mDefaultOrderChannel) 
            .putString("single_sn", "UNKNOW") 
            .commit();

        // With the cache empty, getIDInfo reloads from preferences and gets null.
        mRemoteSTB = null;
    }

    public void setIDInfo(STB stb) {

        Debug.d(TAG, "setIDInfo: smartcard " + stb.mSmartCard);

        SharedPreferences PVRInfo = mContext.getSharedPreferences("IDPreference",Context.MODE_PRIVATE);
        PVRInfo.edit()
            .putString("smartcard", stb.mSmartCard)
            .putString("address", stb.mAddress)
            .putString("bat_id", stb.mBatID)      
            .putString("nit_id", stb.mNitID)
            .putString("order_channel", stb.mOrderChannels)
            .putString("single_sn", stb.mSingleSN)
            .commit();
        
        // The caller's object itself is cached, so later changes to it show through getIDInfo
        // without being saved.
        mRemoteSTB = stb;
    }


    public STB getIDInfo() {

        // Returns the cached box; only a null cache triggers a reload, and that reload can again
        // give null.
        if (mRemoteSTB != null)
            return mRemoteSTB;

        //No remoteSTB cached, load it from preferences
        mRemoteSTB = getIDInfoLocal();
        
        return mRemoteSTB;
    }

    private STB getIDInfoLocal() {
        
        Debug.d(TAG,"getIDInfo");
        
        SharedPreferences PVRInfo = mContext.getSharedPreferences("IDPreference", Context.MODE_PRIVATE);
        STB stb = new STB(mContext);

        stb.mSmartCard = PVRInfo.getString("smartcard",null);
        stb.mAddress = PVRInfo.getString("address",null);
        stb.mBatID = PVRInfo.getString("bat_id", mDefaultBatID);
        stb.mNitID = PVRInfo.getString("nit_id", "21");
        stb.mOrderChannels = PVRInfo.getString("order_channel",mDefaultOrderChannel);
        stb.mSingleSN = PVRInfo.getString("single_sn", "UNKNOW");
        
        Debug.d(TAG, "getIDInfo: smartcard " + stb.mSmartCard);
        
        // A box with no smart card number counts as absent, so a box loaded here is either null or
        // has a non-empty smart card.
        if (stb.mSmartCard == null || stb.mSmartCard.isEmpty())
            stb = null;
        
        return stb;
    }
}
