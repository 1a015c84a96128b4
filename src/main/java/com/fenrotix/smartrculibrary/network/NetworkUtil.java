/*
 * Reads the current Wi-Fi connection details into cached strings, and runs the system ping command
 * in the background, sending its statistics to a Handler. The constructor calls refresh once; the
 * getters then return the cached values until the next refresh. doPing starts a PingTask on the
 * thread pool after cancelling any earlier one. The result reaches the handler as a Message whose
 * what is MSG_RESULT or MSG_ERROR, with a data Bundle of figures, or as MSG_CANCEL when the task
 * is cancelled. close cancels the task and drops the handler, so later task callbacks send
 * nothing.
 */
package com.fenrotix.smartrculibrary.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {
	private static final String TAG = "NetworkUtil";
	
	private PingTask task = null;
	/**
	 * Each code serves as both Message.what and the "RESULT" entry of the result Bundle.
	 */
	public final static int MSG_RESULT = 0xFFFA0000;
	public final static int MSG_CANCEL = 0xFFFA0002;
	public final static int MSG_ERROR = 0xFFFA0001;
	
	private Context mContext = null;
	private Handler	mHandler = null;
	
	private String mSSID = "";
	private String mBSSID = "00:00:00:00:00:00";
	/**
	 * These defaults are what the getters report while Wi-Fi is not up.
	 */
	private int mRSSI = -200;
	private String mMAC = "00:00:00:00:00:00";
	private String mIP = "0.0.0.0";
	private String mDNS = "0.0.0.0";
	private String mMask = "0.0.0.0";
	private String mGateway = "0.0.0.0";
	private boolean mWifiEnabled = false;
	
	private WifiManager mWifiManager = null;
	private ConnectivityManager mConnectivityManager = null;
	
	public NetworkUtil(Context context, Handler handler)
	{
		mHandler = handler;
		mContext = context;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		refresh();
	}

	private String FormatIP(int ip)
	{
		return String.format("%d.%d.%d.%d",
				ip  & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
	}
	
	public void refresh()
	{
		WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
		DhcpInfo dhcpinfo = mWifiManager.getDhcpInfo();

		// Every value is reset first, so a connection lost since the last refresh leaves no stale
		// details behind.
		mSSID = "";
		mBSSID = "00:00:00:00:00:00";
		mRSSI = -200;
		mMAC = "00:00:00:00:00:00";
		mIP = "0.0.0.0";
		mDNS = "0.0.0.0";
		mMask = "0.0.0.0";
		mGateway = "0.0.0.0";
		
		// Details are filled only when there is connection info, Wi-Fi is switched on, and the
		// Wi-Fi network is connected or connecting.
		mWifiEnabled = (wifiinfo != null && 
				mWifiManager.isWifiEnabled() && 
				mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting());
		
		if(mWifiEnabled)
		{
			// The SSID can arrive wrapped in double quotes, which are stripped here.
			mSSID = wifiinfo.getSSID().replaceAll("\"","");
			// The BSSID is null until the connection has an access point; the placeholder stays.
			if(wifiinfo.getBSSID() != null)
				mBSSID = wifiinfo.getBSSID().replaceAll("\"","").toUpperCase();
			mRSSI = wifiinfo.getRssi();
			mMAC = wifiinfo.getMacAddress();
			// When the platform reports an empty MAC or the 02:00:00:00:00:00 value, the address
			// is asked from SmartDevice.getWifiMacFromInterface for wlan0 instead.
			if(TextUtils.isEmpty(mMAC) || TextUtils.equals(mMAC, "02:00:00:00:00:00"))
			{
				mMAC = SmartDevice.getWifiMacFromInterface("wlan0");
			}
			mIP = FormatIP(wifiinfo.getIpAddress());
			
			if(dhcpinfo != null)
			{
				mDNS = FormatIP(dhcpinfo.dns1);
				mMask = FormatIP(dhcpinfo.netmask);
				mGateway = FormatIP(dhcpinfo.gateway);
			}
		}
		
	}
	
	/**
	 * Arguments travel as Object params: the address as a String and the count boxed as an
	 * Integer. The cancelled earlier task reports MSG_CANCEL instead of its result.
	 */
	public void doPing(String url, int count)
	{
		if(task!= null)
		{
			task.cancel(true);
		}
		task = new PingTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, count);
	}
	
	/**
	 * Clearing the reference lets the next doPing start without cancelling anything.
	 */
	public void cancel()
	{
		if(task!= null)
		{
			task.cancel(true);
		}
		task = null;
	}
	
	public void close()
	{
		cancel();
		mHandler = null;
		mContext = null;
	}
	
	private class PingTask extends AsyncTask<Object, Void, Bundle>
	{
		
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Bundle doInBackground(Object... params)
		{
			if(isCancelled())
				return null;
			
			Bundle bundle = new Bundle();
			
			// Fewer than two parameters gives MSG_ERROR with no IP or COUNT in the bundle.
			if(params.length < 2)
			{
				bundle.putInt("RESULT", MSG_ERROR);
				return bundle;
			}
			
			String ip = (String) params[0];
			int maxcount = (Integer) params[1];
			
			// Rejecting a count of zero or less also keeps the loss division below from dividing
			// by zero.
			if(maxcount<= 0 || ip.equals("")){
				bundle.putInt("RESULT", MSG_ERROR);
				return bundle;
			}
			
			Debug.d(TAG, String.format("NetworkUtil '%s' %d times", ip, maxcount));
			
			BufferedReader bufferedreader = null;
			Process process = null;
			
			double avgtime = 0;
			double maxtime = 0;
			// Starts high so the first reply lowers it. With no replies, RTTMIN is reported as
			// 100000 and RTTMAX as 0.
			double mintime = 100000;
			int receivecount = 0;
			
			String line = null;
			
			// The command sends count echo requests with a 56-byte payload and TTL 64, one second
			// apart, with numeric output and no name lookup.
			ArrayList<String> command = new ArrayList<String>();
			command.add("ping");
			command.add("-c");
			command.add(String.format("%d", maxcount));
			command.add("-s");
			command.add("56");
			command.add("-t");
			command.add("64");
			command.add("-i");
			command.add("1");
			command.add("-n");
			command.add(ip);
			try {
				String[] cmdarray = command.toArray(new String[command.size()]);
				process = Runtime.getRuntime().exec(cmdarray);
				bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				
				// Reads until ping closes its output or the task is cancelled. A read error ends the
				// loop, but the counts gathered so far are still reported.
				while (true) {
					try {
						line = bufferedreader.readLine();
						
						if(line == null || isCancelled())
							break;
						
						Debug.d(TAG, line);
						
					} catch (IOException e) {
						Debug.e(TAG, "IOException", e);
						break;
					}
					
					Pattern pattern = Pattern.compile("time=(.*?) ms$");
					Matcher matcher = pattern.matcher(line);
					if (matcher.find() == true) {
						receivecount++;
						double timensec = Double.parseDouble(matcher.group(1));
						avgtime += timensec;
						if(maxtime < timensec)
							maxtime = timensec;
						if(mintime > timensec)
							mintime = timensec;
					}
				}
				
				// Loss is the fraction that got no reply, and RTT averages only the replies
				// received. For example, with 4 sent and 3 replies of 2, 3 and 4 ms, PL is 0.25
				// and RTT is 3.0.
				double loss = (double) (maxcount - receivecount) / (double) maxcount;
				double RTT = 0;
				if(receivecount > 0)
				{
					RTT = avgtime / (double) receivecount;
				}
				
				bundle.putInt("RESULT", MSG_RESULT);				
				bundle.putString("IP", ip);
				bundle.putInt("COUNT", maxcount);
				bundle.putInt("RECVCOUNT", receivecount);
				bundle.putDouble("PL", loss);
				bundle.putDouble("RTT", RTT);
				bundle.putDouble("RTTMAX", maxtime);
				bundle.putDouble("RTTMIN", mintime);
				
			} catch (IOException e) {
				Debug.e(TAG, String.format("NetworkUtil '%s' %d times", ip, maxcount), e);
				bundle.putInt("RESULT", MSG_ERROR);
				bundle.putString("IP", ip);
				bundle.putInt("COUNT", maxcount);
			} finally {
				// Ends a ping that still runs and closes its streams.
				if(process != null)
					process.destroy();
			}
			
			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle bundle)
		{
			// A cancelled task sends nothing here, because onCancelled sends MSG_CANCEL instead.
			if(isCancelled())
				return;
			Message msg = new Message();
			// The result code is read back from the bundle, so errors and results arrive under
			// different what values.
			msg.what  = bundle.getInt("RESULT", MSG_ERROR);
			msg.setData(bundle);
			if(mHandler!=null)
			mHandler.sendMessage(msg);
		}
		
		@Override
		protected void onCancelled()
		{
			if(mHandler!=null)
			mHandler.sendEmptyMessage(MSG_CANCEL);
		}
	};
	
	public String getSSID()
	{
		return mSSID;
	}
	
	public String getBSSID()
	{
		return mBSSID;
	}
	
	public String getMac()
	{
		return mMAC;
	}
	
	public int getRssi()
	{
		return mRSSI;
	}
	
	public String getMask()
	{
		return mMask;
	}
	
	public String getIpAddr()
	{
		return mIP;
	}
	
	public String getDNS()
	{
		return mDNS;
	}
	
	public String getGateway()
	{
		return mGateway;
	}
}
