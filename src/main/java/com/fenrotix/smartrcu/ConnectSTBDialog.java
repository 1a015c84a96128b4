/*
 * An activity that works as a base for screens which send commands to a set-top box once a
 * connection exists. While the connection is still being made, it queues one command and
 * dispatches it when connected. onResume starts the connection through the shared ConnectSTBUtil
 * and registers an inner callback, which moves mStatus between connecting, connected and failed.
 * Every action method branches on that status: it sends the command now, shows a busy layout and
 * queues the command, or shows a failure dialog. When recording and reminder commands cannot reach
 * the box, they can be sent to an RPVR server instead, whose responses arrive through a second
 * inner callback.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtil;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtilCallback;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBClient;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.SmartRCUClientCommand;
import com.fenrotix.smartrculibrary.smartrcu.server.RPVRServer;
import com.fenrotix.smartrculibrary.smartrcu.server.RPVRServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.BaseResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData;
import com.fenrotix.smartrculibrary.smartrcu.struct.Command;
import com.fenrotix.smartrculibrary.smartrcu.struct.STB;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Subclasses override the empty hook methods and call the protected action methods. This class
 * owns the status and the single queued command that those methods share.
 */
public class ConnectSTBDialog extends Activity{
	private static final int STATUS_CONNECTING=0;
    private static final int STATUS_CONNECTED=1;
    private static final int STATUS_CONNECT_FAILED=2;
    /**
     * Connection state read by every action method. onResume resets it to connecting, onConnected
     * sets it to connected, and onUtilConnectFailed sets it to failed.
     */
    private int mStatus=STATUS_CONNECTING;
    private static final String TAG="ConnectSTBDialog";
    
    /**
     * Command types for actions that are not box method codes. They share Command.mType with the
     * SmartRCUClientCommand codes in the dispatch switches.
     */
    private static final int TYPE_SWITCH_CHANNEL=1;
    private static final int TYPE_SEND_KEYCODE=2;
    protected static final int TYPE_CHECK_CONNECTION_FIRST=3;

    private RMS mRMS;
    protected ConnectSTBUtil mConnectUtil;
    private STBClient mSTBClient;
    
    /**
     * The one command waiting for the connection outcome. Each new request made while connecting
     * overwrites it, so only the last request is dispatched. It is also what the RPVR dialog reads
     * when the connection has failed.
     */
    protected Command mCMDConntected=null;
    
    /**
     * Holds the program rating, as a string in mParams[0], that onUtilGetParentalControlsLevel
     * compares against the level the box returns.
     */
    protected Command mCMDParentalLevelRetrived=null;
    /**
     * Holds the action to run once the parental check passes; only a channel URL request is
     * handled.
     */
    protected Command mCMDParentalChecked=null;

    private RPVRServer mRPVRS=null;
    /**
     * Filled from the STB ID info when the RPVR fallback is chosen, and passed as the first
     * argument of every RPVR call.
     */
    private String mSmartCard="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // mConnectUtil must be assigned before setupRPVRServer, because that method reads the
        // device ID and hash from mConnectUtil.sd().
        mConnectUtil= ((RCUApplication)getApplication()).connectUtil();
        mRMS=((RCUApplication)getApplicationContext()).rms();
        
        setupRPVRServer();
        
        // Disk and network access on this thread is only logged, but the VM policy below kills the
        // process when a leaked SQLite object is detected.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
              .detectDiskReads()
              .detectDiskWrites()
              .detectNetwork() 
              .penaltyLog()
              .build());
        	 
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        
        // Tablets are locked to sensor landscape and other devices to portrait; the check happens
        // once per creation.
        boolean isTablet=UIUtils.isTablet(ConnectSTBDialog.this);
        Debug.d(TAG,"UIUtils.isTablet="+isTablet);
        if(isTablet){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
        	Debug.d(TAG,"setRequestedOrientation SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
        }
        else{
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        	Debug.d(TAG,"setRequestedOrientation SCREEN_ORIENTATION_PORTRAIT");
        }
    }

    protected void onStart(){
    	Debug.d(TAG, "ConnectSTBDialog onStart");
    	super.onStart();
    }
    /**
     * Each resume restarts the connection attempt, so a status of failed or connected from an
     * earlier visit is reset to connecting first.
     */
    protected void onResume(){
    	Debug.d(TAG,"ConnectSTBActivity onResume");
        super.onResume();
        
        mStatus=STATUS_CONNECTING;
        
    	// The callback is registered before Start, so any result Start reports reaches this
    	// activity. onPause unregisters it, so results only arrive while the activity is resumed.
    	mConnectUtil.registerCallback(ConnectSTBDialog.this,new connectUtilCallback());
    	mConnectUtil.Start();       
    }

    protected void onPause() {
    	Debug.d(TAG, "ConnectSTBDialog onPause");
        super.onPause();
        
        mConnectUtil.unregisterCallback();

    }
    protected void onStop(){
    	Debug.d(TAG, "ConnectSTBDialog onStop");
    	super.onStop();

    }
    
   /**
    * Empty hooks for subclasses, called when the box starts a live channel, just before a channel
    * URL request, and when a parental query times out.
    */
   protected void onStartPlayLiveChannel(String channelObjectID){
	    //do nothing
   }
   
   protected void onPrepareWatchChannelOnSD(int serviceid){
   }
   
   protected void onGetParentalControlsLevelTimeout(){
   }

   protected void onCheckParentalControlsTimeout(){
   }

    /**
     * Shows the error message in a dismissible alert; the error code is not shown to the user.
     */
    protected void onNotifyError(String errorCode,String msg){
    	new AlertDialog.Builder(ConnectSTBDialog.this)
		.setTitle(R.string.error)
		.setMessage(msg)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		})
		.show();
    }

    /**
     * Called through the util callback once the connection succeeds. If no client is available,
     * the activity finishes instead.
     */
    protected void onConnected(){      
        mSTBClient=mConnectUtil.getSTBClient();
        if(mSTBClient==null){
        	Debug.d(TAG,"stbClient==null");
        	finish();
        	return;
        }

        // The status must be connected before the queued command is replayed, so that each
        // re-called action method takes its send-now branch rather than queuing the command again.
        mStatus=STATUS_CONNECTED;
        // run the command that was queued while connecting
        if(mCMDConntected!=null){
        	// mType holds either the TYPE_ constants above or the box's method codes; a new command
        	// type needs a code that collides with neither set.
        	switch(mCMDConntected.mType){
        		case TYPE_SWITCH_CHANNEL:
        			switchChannel((String)mCMDConntected.mParams[0],(Boolean)mCMDConntected.mParams[1]);
        			break;
        		case TYPE_SEND_KEYCODE:
        			sendRCUKey((Integer)mCMDConntected.mParams[0],(Boolean)mCMDConntected.mParams[1]);
        			break;
        		case SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL:
        			getParentalControlsLevel();
        			
        			break;
        		case SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS:
        			checkParentalControls((String)mCMDConntected.mParams[0]);
        			
        			break;
        		case SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL:
        			watchChannelonSD((String)mCMDConntected.mParams[0]);        			

        			break;
        		case SmartRCUClientCommand.RCU_METHOD_EPG_ADDRESERVATION:
        			add_reservation((ReservedData)mCMDConntected.mParams[0]);        			
        			break;
        		case SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION:
        			remove_reservation((ReservedData)mCMDConntected.mParams[0]);
        			break;
        		case SmartRCUClientCommand.RCU_METHOD_EPG_ADDREMIND:
        			add_remind((String)mCMDConntected.mParams[0],(String)mCMDConntected.mParams[1],(String)mCMDConntected.mParams[2],(String)mCMDConntected.mParams[3],(String)mCMDConntected.mParams[4],(String)mCMDConntected.mParams[5]);
        			break;
        		case SmartRCUClientCommand.RCU_METHOD_EPG_REMOVEREMIND:
        			remove_remind((String)mCMDConntected.mParams[0],(String)mCMDConntected.mParams[1],(String)mCMDConntected.mParams[2],(String)mCMDConntected.mParams[3],(String)mCMDConntected.mParams[4],(String)mCMDConntected.mParams[5]);
        			break;
        		// A queued TYPE_CHECK_CONNECTION_FIRST command lands here; it is only logged and
        		// dropped.
        		default:
        			Debug.d(TAG, "losing cmd_Conntected....");
        			break;
        	}
        	
        	// Cleared after dispatch; the connected branches of the action methods never set the
        	// field, so nothing new is lost.
        	mCMDConntected=null;
        }
    }
    
    /**
     * When Wi-Fi is off, only a Wi-Fi alert is shown. Otherwise, if the activity is not already
     * finishing, a non-cancelable dialog offers to go to device management or to close this
     * screen.
     */
    protected void onConnectFailed_AskDeviceManagement(){   	
		if(!mConnectUtil.isWifiEnabled())
			UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error), getString(R.string.wifi_error),true);
        else if(!isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(ConnectSTBDialog.this);
    		builder.setTitle(getString(R.string.error))
    		.setMessage(getString(R.string.General_conntected_fail))
    		.setCancelable(false)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    				Intent intent = new Intent(ConnectSTBDialog.this,DeviceActivity.class);
    				/* Clean our activity stack until DeviceActivity */
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(intent);
    				ConnectSTBDialog.this.setResult(RESULT_OK);
    				finish();
    			}
    		})
    		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    				finish();
    			}
    		})
    		.show();
        }
    }
    
    /**
     * Offers to send the queued recording or reminder command to the RPVR server instead of the
     * box. Callers must set mCMDConntected before calling, because the positive button reads it.
     */
    protected void onConnectFailed_AskRPVR(){   	
    	if(!isFinishing()){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(ConnectSTBDialog.this);
	    	builder.setTitle(getString(R.string.error))
	    	.setMessage(getString(R.string.EPGDialog_conntected_fail))
	    	.setCancelable(false)
	    	.setPositiveButton(R.string.EPGDialog_conntected_fail_RPVR, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
	    			STB stb=stbMan.getIDInfo();
	    			// Without stored ID info, the user is sent to log in with request code
	    			// Consts.RPVR_LOGIN, and the queued command stays set.
	    			if(stb==null){
	    				Intent intent = new Intent(ConnectSTBDialog.this,IDLoginActivity.class);
	    				startActivityForResult(intent, Consts.RPVR_LOGIN);					
	    			}
	    			else{
	    				mSmartCard=stb.mSmartCard;
	    				// A null or empty smart card ends the screen, because every RPVR call
	    				// needs it.
	    				if(mSmartCard==null || mSmartCard.isEmpty()){
	    					Toast.makeText(ConnectSTBDialog.this, "Can't get smartcard", Toast.LENGTH_LONG).show();
	    					finish();
	    					return;
	    				}
	    		
	    				switch(mCMDConntected.mType){
	    					case SmartRCUClientCommand.RCU_METHOD_EPG_ADDRESERVATION: {
	    						ReservedData data=(ReservedData) mCMDConntected.mParams[0];
	    						// The recording type is "2" for a single event and "0" for a
	    						// series; add and remove use the same mapping.
	    						String recType="2";
	    						
	    						if(data.isSeries)
	    							recType="0";
	    						
	    						// Service ID is turned into a string. Start and end times in
	    						// milliseconds are formatted as yyyyMMddHHmm in GMT+8.
	    						mRPVRS.comm_add(mSmartCard,""+data.ServiceId,data.eventName,recType,longTimeToRPVRStringTime(data.startTime),longTimeToRPVRStringTime(data.endTime),"0","0",data.eventID);
	    					}
	    					break;
	    					case SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION:{
	    						ReservedData data=(ReservedData) mCMDConntected.mParams[0];
	    						String recType="2";
	    						
	    						if(data.isSeries)
	    							recType="0";
	    						
	    						mRPVRS.comm_del(mSmartCard,""+data.ServiceId,data.eventName,recType,longTimeToRPVRStringTime(data.startTime),longTimeToRPVRStringTime(data.endTime),"0","0",data.eventID);
	    					}
	    					break;
	    					case SmartRCUClientCommand.RCU_METHOD_EPG_ADDREMIND:{
	    						long starttime=0;
	    						long endtime=0;
	    						
	    						try{
	    							// Reminder times arrive as second strings and are turned into
	    							// milliseconds, for example "1500" becomes 1500000. If parsing
	    							// fails, the value stays 0, but a start time parsed before a
	    							// failing end time keeps its value.
	    							starttime=Long.parseLong((String)mCMDConntected.mParams[2])*1000;
	    							endtime=Long.parseLong((String)mCMDConntected.mParams[3])*1000;
	    						}catch(Exception ex){};
	    						
	    			    		// Uses the stored smart card rather than mParams[0], the service
	    			    		// ID from mParams[1] and the title from mParams[5]; the event ID
	    			    		// in mParams[4] is not sent.
	    			    		mRPVRS.reminder_add(mSmartCard,((String)mCMDConntected.mParams[1]),((String)mCMDConntected.mParams[5]),"1",longTimeToRPVRStringTime(starttime),longTimeToRPVRStringTime(endtime),"0","0");
	    					}
	    					break;
	    					case SmartRCUClientCommand.RCU_METHOD_EPG_REMOVEREMIND:{
	    						long starttime=0;
	    						long endtime=0;
	    						
	    						try{
	    							starttime=Long.parseLong((String)mCMDConntected.mParams[2])*1000;
	    							endtime=Long.parseLong((String)mCMDConntected.mParams[3])*1000;
	    						}catch(Exception ex){};
	    						
	    						mRPVRS.reminder_del(mSmartCard,((String)mCMDConntected.mParams[1]),((String)mCMDConntected.mParams[5]),"1",longTimeToRPVRStringTime(starttime),longTimeToRPVRStringTime(endtime),"0","0");
	    					}
	    					break;
	    				}

	    				// The command is cleared once it has been handed to the RPVR server; the
	    				// server's answer arrives later in rpvrCallback.
	    				mCMDConntected=null;
	    				
	    				((RCUApplication)getApplication()).rms().changePage("8-6");
	    			}
	    		}
	    	})
	    	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    			finish();
	    		}
	    	})
	    	.show();
	    	
	    	((RCUApplication)getApplication()).rms().changePage("8-7");
    	}
    }

    /**
     * Each action method follows the same three-way pattern: send when connected, show the busy
     * layout and queue when connecting, and offer device management when failed.
     */
    protected void getParentalControlsLevel(){
    	 if(mStatus==STATUS_CONNECTED){
    		mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL);
    	 }
    	 else if(mStatus==STATUS_CONNECTING){
    		setContentView(R.layout.busy);
    		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL);
    	 }
    	 else if(mStatus==STATUS_CONNECT_FAILED){
    		 onConnectFailed_AskDeviceManagement();
    	 }
    }
    
    protected void checkParentalControls(String pincode){
    	 if(mStatus==STATUS_CONNECTED){
    		mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS, pincode);
    	 }
    	 else if(mStatus==STATUS_CONNECTING){
    		setContentView(R.layout.busy);
    		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS,pincode);
    	 }
    	 else if(mStatus==STATUS_CONNECT_FAILED){
    		 onConnectFailed_AskDeviceManagement();
    	 }
    }
    
    protected void switchChannel(String channelObjectID,boolean finish){
    	 if(mStatus==STATUS_CONNECTED){
    		// channelObjectID must be a decimal integer string, or Integer.valueOf throws
    		// NumberFormatException.
    		mSTBClient.sendRCU_SetChannel(Integer.valueOf(channelObjectID));
    		if(finish)
    			finish();
    	 }
    	 else if(mStatus==STATUS_CONNECTING){
    		setContentView(R.layout.busy);
    		mCMDConntected=new Command(TYPE_SWITCH_CHANNEL,channelObjectID,finish);
    	 }
    	 else if(mStatus==STATUS_CONNECT_FAILED){
    		 onConnectFailed_AskDeviceManagement();
    	 }
    }
    
    /**
     * Skips the parental check when the util reports the password is already correct. Otherwise it
     * stores the pending channel request and the program rating, then asks the box for its
     * parental level, and the level callback decides what happens next.
     */
    protected void prepare_watchChannelonSD(String str_serviceid,String programrating){
    	if(mConnectUtil.isParentalControlsPasswordCorrect())
    		watchChannelonSD(str_serviceid);
    	else{
    		mCMDParentalChecked=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL,str_serviceid);
    		mCMDParentalLevelRetrived=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS,programrating);

    		getParentalControlsLevel();
    	}
    }
    
    protected void watchChannelonSD(String str_serviceid){
   	 	// Parsing happens before the status check, so a non-numeric ID throws even while still
   	 	// connecting. The queued command keeps the original string.
   	 	int int_serviceid=Integer.valueOf(str_serviceid);
	   	 if(mStatus==STATUS_CONNECTED){
	   		onPrepareWatchChannelOnSD(int_serviceid);
	   		mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL, int_serviceid);
	   	 }
	   	 else if(mStatus==STATUS_CONNECTING){
	   		setContentView(R.layout.busy);
	   		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL,str_serviceid);
	   	 }
	   	 else if(mStatus==STATUS_CONNECT_FAILED){
	   		 onConnectFailed_AskDeviceManagement();
	   	 }
    }
    
    protected void sendRCUKey(int keycode,boolean finish){
   	 if(mStatus==STATUS_CONNECTED){
   		 Debug.d(TAG,"send keycode["+keycode+"]");
   		// The key code is narrowed to short, so values outside the short range wrap around. The
   		// key press is also recorded through mRMS.
   		mSTBClient.sendRCU_KeyPress((short)keycode,(short)2);
   		
   		mRMS.addEvent_Key(keycode);
   		if(finish)
   			finish();
   	 }
   	 else if(mStatus==STATUS_CONNECTING){
   		setContentView(R.layout.busy);
   		mCMDConntected=new Command(TYPE_SEND_KEYCODE,keycode,finish);
   	 }
   	 else if(mStatus==STATUS_CONNECT_FAILED){
   		 onConnectFailed_AskDeviceManagement();
   	 }
    }
    
    /**
     * Parameters are kept in this order: smartcard, serviceid, startTime, endTime, eventID,
     * programTitle. The RPVR fallback reads them from mParams by those indices.
     */
    protected void add_remind(String smartcard,String serviceid,String startTime,String endTime,String eventID,String programTitle){
    	 if(mStatus==STATUS_CONNECTED){
 	 		mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_ADDREMIND, smartcard,serviceid,startTime,endTime,eventID,programTitle);
 	 		finish();
    	 }
    	 else if(mStatus==STATUS_CONNECTING){
    		setContentView(R.layout.busy);
 	   		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_ADDREMIND,smartcard,serviceid,startTime,endTime,eventID,programTitle);
    	 }
    	 else if(mStatus==STATUS_CONNECT_FAILED){
    		// Unlike the live-control actions, a failed connection keeps the command, so
    		// onConnectFailed_AskRPVR can forward it.
    		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_ADDREMIND,smartcard,serviceid,startTime,endTime,eventID,programTitle);
    		onConnectFailed_AskRPVR();
    	 }
    }
    
    protected void remove_remind(String smartcard,String serviceid,String startTime,String endTime,String eventID,String programTitle){
    	if(mStatus==STATUS_CONNECTED){
 	 		mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_REMOVEREMIND, smartcard,serviceid,startTime,endTime,eventID,programTitle);
 	 		finish();
    	}
    	else if(mStatus==STATUS_CONNECTING){
    		setContentView(R.layout.busy);
 	   		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_REMOVEREMIND,smartcard,serviceid,startTime,endTime,eventID,programTitle);
    	}
    	else if(mStatus==STATUS_CONNECT_FAILED){
    		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_REMOVEREMIND,smartcard,serviceid,startTime,endTime,eventID,programTitle);
    		onConnectFailed_AskRPVR();
    	}
    }

    protected void add_reservation(ReservedData data){
    	 if(mStatus==STATUS_CONNECTED){
	    	// The activity finishes right after sending, without waiting for a reply from the box.
	    	mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_ADDRESERVATION, data);
	    	finish();
    	 }
    	 else if(mStatus==STATUS_CONNECTING){
    		setContentView(R.layout.busy);
 	   		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_ADDRESERVATION,data);
    	 }
    	 else if(mStatus==STATUS_CONNECT_FAILED){
    		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_ADDRESERVATION,data);
    		onConnectFailed_AskRPVR();
    	 }
    }
    
    protected void remove_reservation(ReservedData data){
    	if(mStatus==STATUS_CONNECTED){
 	 		mSTBClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION, data);
 	 		finish();
    	}
    	else if(mStatus==STATUS_CONNECTING){
    		setContentView(R.layout.busy);
 	   		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION,data);
    	}
    	else if(mStatus==STATUS_CONNECT_FAILED){
    		mCMDConntected=new Command(SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION,data);
    		onConnectFailed_AskRPVR();
    	}
    }

    /**
     * Formats epoch milliseconds as yyyyMMddHHmm in a fixed GMT+8 zone, whatever the device zone.
     * For example, 3600000 ms after a UTC midnight gives hour 09 and minute 00. A new formatter is
     * made on each call.
     */
    protected String longTimeToRPVRStringTime(long ltime){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",Locale.TAIWAN);
        
    	TimeZone tz = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(tz);
        
        return sdf.format(new Date(ltime));
    }
    
    /**
     * Routes ConnectSTBUtil events into this activity's status, queued command and parental
     * control flow.
     */
    class connectUtilCallback implements ConnectSTBUtilCallback{
    	@Override
    	public void onUtilConnected(){
    		onConnected();
    	}

    	@Override
    	public void onUtilConnectFailed(String msg,boolean isTimeout){
    		Debug.d(TAG, "onUtilConnectFailed reason="+msg);
    		// Live-control commands are dropped, and the user is offered device management.
    		// Recording and reminder commands are left queued for the RPVR fallback. With nothing
    		// queued, only the status changes.
    		mStatus=STATUS_CONNECT_FAILED;
    		if(mCMDConntected!=null){
	            switch(mCMDConntected.mType){
	    			case TYPE_SWITCH_CHANNEL:
	    			case TYPE_SEND_KEYCODE:
	    			case TYPE_CHECK_CONNECTION_FIRST:
	    			case SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL:
	    			case SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS:
	    			case SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL:
	    				mCMDConntected=null;
	    				onConnectFailed_AskDeviceManagement();
	    				break;
	    			case SmartRCUClientCommand.RCU_METHOD_EPG_ADDRESERVATION:
	    			case SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION:
	    			case SmartRCUClientCommand.RCU_METHOD_EPG_ADDREMIND:
	    			case SmartRCUClientCommand.RCU_METHOD_EPG_REMOVEREMIND:
	    				// the command is kept for the RPVR fallback
	    				onConnectFailed_AskRPVR();
	    				break;
	    		}
    		}
    	}
    	
    	@Override
    	public void onUtilCheckPVRisOff() {
    	}
    	
    	/**
    	 * Asks for the parental PIN with a numeric field. The OK button goes through
    	 * checkParentalControls, so it follows the status rules. The keyboard's done action sends
    	 * the check straight to the util's client and closes the dialog.
    	 */
    	private void getPasswordDialog(){
			final EditText input = new EditText(ConnectSTBDialog.this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
	    	final AlertDialog dialog=new AlertDialog.Builder(ConnectSTBDialog.this)
	            .setTitle(R.string.parental_control_title)
	            .setMessage(R.string.parental_control_msg)
	            .setView(input)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	String value = input.getText().toString(); 
	                	Debug.d(TAG,"password input");
	                	checkParentalControls(value);
	                	((RCUApplication)getApplication()).rms().changePage("8-5");
	                }
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                     dialog.cancel();
	                     ((RCUApplication)getApplication()).rms().changePage("8-5");
	                }
	            })
	            .create();
	    	
	    	input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                    	String value = input.getText().toString(); 
	                	Debug.d(TAG,"password input");
	                	mConnectUtil.getSTBClient().ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS, value);
	                	
	                	dialog.cancel();
	                    handled = true;
                    }
                    return handled;
				}
			});
	    	
	    	dialog.show();
	    	
	    	// Focus and the soft keyboard are requested 500 ms after show, once the dialog window
	    	// exists.
	    	input.postDelayed(new Runnable() {
				@Override
				public void run() {
					input.requestFocus();
					InputMethodManager mgr = (InputMethodManager)  	getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(input, 0);
				}
			}, 500);
	    	
	    	((RCUApplication)getApplication()).rms().changePage("8-8");
    	}
    	
    	 @Override
         public void onUtilGetParentalControlsLevel(int levelretrived){
         	// The rating comes from mCMDParentalLevelRetrived, set by prepare_watchChannelonSD. A
         	// non-numeric rating string throws NumberFormatException.
         	int programrating=Integer.valueOf((String)mCMDParentalLevelRetrived.mParams[0]);
         	
         	if(levelretrived==-1){
         		onGetParentalControlsLevelTimeout();
         		
         		new AlertDialog.Builder(ConnectSTBDialog.this)
			    	.setTitle(R.string.setabox_no_response)
			    	.setMessage(R.string.epg_error_01)
			    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    			dialog.cancel();
			    		}
			    	})
			    	.show();
         	}
         	else if(programrating>=levelretrived){   			
	         	Debug.d(TAG,"programrating["+programrating+"] >= level["+levelretrived+"] ask password!");
	         	getPasswordDialog();
         	}
         	else{
         		Debug.d(TAG,"programrating["+programrating+"] < level["+levelretrived+"] needn't password!");
         		
                 switch(mCMDParentalChecked.mType){
                 	case SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL:
                 		watchChannelonSD((String)mCMDParentalChecked.mParams[0]);
                 		break;
                 }
         	}
         }
         
         @Override
         public void onUtilCheckParentalControls(int isPassed){
         	if(isPassed==-1){
         		onCheckParentalControlsTimeout();
         		
         		new AlertDialog.Builder(ConnectSTBDialog.this)
			    	.setTitle(R.string.setabox_no_response)
			    	.setMessage(R.string.epg_error_01)
			    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    			dialog.cancel();
			    		}
			    	})
			    	.show();
         	}
         	else if(isPassed==1){
         		switch(mCMDParentalChecked.mType){
            	 	case SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL:
            	 		watchChannelonSD((String)mCMDParentalChecked.mParams[0]);
            	 		break;
                 }
         	}
         	else{
         		new AlertDialog.Builder(ConnectSTBDialog.this)
			    	.setTitle(R.string.parental_control_title)
			    	.setMessage(R.string.wrong_password)
			    	.setPositiveButton(R.string.retry_input, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    	
			    			getPasswordDialog();
			    		}
			    	})
			    	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                         dialog.cancel();
	                    }
	                })
			    	.show();
         	}
         }
    	
    	@Override
        public void onUtilStartPlayPVRVideo(String url){
       	 //do nothing
        }
        
        @Override
        public void onUtilStartPlayLiveChannel(String channelObjectID){
        	ConnectSTBDialog.this.onStartPlayLiveChannel(channelObjectID);
        }
        
        @Override
        public void onUtilEpgVideoDisconnect(int keyCode) {
        }

        @Override
        public void onUtilPVRVideoDisconnect() {
        }

    	/**
    	 * Forwards to onNotifyError, so subclasses can change how errors are shown.
    	 */
    	@Override
    	public void onUtilError(String errorCode,String msg){
    		Debug.d(TAG, "onUtilError "+errorCode+" msg:"+msg);
    		
    		ConnectSTBDialog.this.onNotifyError(errorCode,msg);
    	}
    }
    
 
    
    /**
     * The RPVR client is authenticated with the device ID and hash from the connect util's
     * SmartDevice.
     */
    private void setupRPVRServer(){
    	SmartDevice sd=mConnectUtil.sd();
    	
    	mRPVRS=new RPVRServer(this,new rpvrCallback(),sd.mDeviceID,sd.mHash);
    }
    
    
    /**
     * Each handler parses the XML reply and closes the screen on success. A reply that cannot be
     * parsed, or one that reports failure, shows an operation-specific error alert and keeps the
     * screen open.
     */
    class rpvrCallback implements RPVRServerCallback{
    	public void comm_add_callback(String xmlData){
			BaseResponse res=BaseResponse.parse(xmlData);
			
			if(res==null){
				Debug.e(TAG,"comm_add_callback error ");
				UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error),getString(R.string.rpvr_error_01),false);
			}
			else if(res.isSuccess()){
				ConnectSTBDialog.this.finish();
			}
			else{
				Debug.d(TAG,"comm_add_callback fail");
				UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error),getString(R.string.rpvr_error_01),false);
			}
		}

		public void comm_del_callback(String xmlData){
			BaseResponse res=BaseResponse.parse(xmlData);
			
			if(res==null){
				Debug.e(TAG,"comm_del_callback error ");
				UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error),getString(R.string.rpvr_error_02),false);
			}
			else if(res.isSuccess()){
				ConnectSTBDialog.this.finish();
			}
			else{
				Debug.d(TAG,"comm_del_callback fail");
				UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error),getString(R.string.rpvr_error_02),false);
			}
		}

		
		public void reminder_add_callback(String xmlData){
			BaseResponse res=BaseResponse.parse(xmlData);
			
			if(res==null){
				Debug.e(TAG,"reminder_add_callback error ");
				UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error),getString(R.string.rpvr_error_03),false);
			}
			else if(res.isSuccess()){
				ConnectSTBDialog.this.finish();
			}
			else{
				Debug.d(TAG,"reminder_add_callback fail");
				UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error),getString(R.string.rpvr_error_03),false);
			}
		}

		
		public void reminder_del_callback(String xmlData){
			BaseResponse res=BaseResponse.parse(xmlData);
			
			if(res==null){
				Debug.e(TAG,"reminder_del_callback error ");
				UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error),getString(R.string.rpvr_error_04),false);
			}
			else if(res.isSuccess()){
				ConnectSTBDialog.this.finish();
			}
			else{
				Debug.d(TAG,"reminder_del_callback fail");
				UIUtils.Alert(ConnectSTBDialog.this, getString(R.string.error),getString(R.string.rpvr_error_04),false);
			}
		}


		
		/**
		 * Login and list responses are ignored, because this activity only issues add and delete
		 * requests to the RPVR server.
		 */
		public void sd_pvr_login_callback(String xmlData){
		return;
		}

		
		public void sd_getRecordedList_callback(String xmlData){return;}
		public void sd_getReminderList_callback(String xmlData){return;}
		public void sd_getReserveList_callback(String xmlData){return;}
		public void rec_del_callback(String xmlData){return;}
    }
}
