/*
 * Receives connectivity-change broadcasts and tells one listener whether the Wi-Fi network is
 * connected. The constructor registers the receiver with the given context when that context is
 * not null, and clearListener undoes that registration and drops the listener. While a listener is
 * set, each matching broadcast becomes exactly one onNetworkConnected or onNetworkDisconnected
 * call. The choice depends only on the Wi-Fi network's state; other network types are never
 * checked.
 */
package com.fenrotix.smartrculibrary.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusChangeReceiver extends BroadcastReceiver {
    private final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private INetworkStatusChangeListener m_INetworkStatusChangeListener = null;
    private Context m_Context = null;
    /**
     * True only between a successful registration in the constructor and the first clearListener.
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered.
     */
    private boolean m_bIsRegister = false;

    public interface INetworkStatusChangeListener {
        public void onNetworkConnected();
        public void onNetworkDisconnected();
    }

    /**
     * With a null context the receiver is never registered and m_Context stays null, so no
     * broadcasts reach it.
     */
    public NetworkStatusChangeReceiver(Context context, INetworkStatusChangeListener listener) {
        super();
        m_INetworkStatusChangeListener = listener;
        if (context != null) {
            m_Context = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_ACTION);
            m_Context.registerReceiver(this, filter);
            m_bIsRegister = true;
        }
    }

    public void clearListener() {
        // Unregisters only if still registered; the listener is cleared regardless, so later
        // broadcasts do nothing.
        if(m_Context!=null && m_bIsRegister) {
            m_Context.unregisterReceiver(this);
            m_bIsRegister = false;
        }
        m_INetworkStatusChangeListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter holds only this action, but the check also guards against intents delivered
        // some other way.
        if (intent.getAction().equals(CONNECTIVITY_ACTION)) {
            onNetworkChanged();
        }
    }

    private void onNetworkChanged() {
        if(m_INetworkStatusChangeListener != null) {
            ConnectivityManager connectMgr = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing Wi-Fi NetworkInfo is reported the same way as an unconnected one: as
            // disconnected.
            NetworkInfo info = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                if (info.isConnected()) {
                    m_INetworkStatusChangeListener.onNetworkConnected();
                } else {
                    m_INetworkStatusChangeListener.onNetworkDisconnected();
                }
            } else {
                m_INetworkStatusChangeListener.onNetworkDisconnected();
            }
        }
    }
}
