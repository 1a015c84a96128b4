/*
 * Defines the numeric codes of the remote-control protocol with the set-top box and turns error
 * codes into text for the user. Every command, notify and error code is the sum of a group value,
 * a module value and a small index, so the top byte holds the group, the next byte the module and
 * the low 16 bits the index. getMessageRes maps an error code to a string resource id and
 * getMessageCode maps it to a short text code, and both fall back to a default for codes they do
 * not list.
 */
package com.fenrotix.smartrculibrary.smartrcu;

import com.fenrotix.R;

public class SmartRCUClientCommand {
	
	// group
	public static final int RCU_GROUP_NOTIFY 				= 0x02000000;
	public static final int RCU_GROUP_ERROR  				= 0x03000000;
	public static final int RCU_GROUP_COMMAND 				= 0x01000000;
	
	// module
	public static final int RCU_MODULE_PROTOCOL				= 0x00010000;
	public static final int RCU_MODULE_RCU					= 0x00020000;
	public static final int RCU_MODULE_EPG					= 0x00040000;
	public static final int RCU_MODULE_PVR					= 0x00030000;
	public static final int RCU_MODULE_PLAYER				= 0x00050000;
	public static final int RCU_MODULE_EVENT				= 0x00060000;
	
	// command
	public static final int RCU_METHOD_PROTOCOL_PING				= (RCU_GROUP_COMMAND + RCU_MODULE_PROTOCOL + 1);
	public static final int RCU_METHOD_PROTOCOL_CONNECT				= (RCU_GROUP_COMMAND + RCU_MODULE_PROTOCOL + 2);
	public static final int RCU_METHOD_PROTOCOL_TESTCONNECT			= (RCU_GROUP_COMMAND + RCU_MODULE_PROTOCOL + 3);
	
	/**
	 * The RCU indexes are listed out of order, with SETVOLUMN at 3 and GETVOLUMN at 4, so read the
	 * added index and not the position in the list.
	 */
	public static final int RCU_METHOD_RCU_KEYPRESS					= (RCU_GROUP_COMMAND + RCU_MODULE_RCU + 1);
	public static final int RCU_METHOD_RCU_SETTEXT					= (RCU_GROUP_COMMAND + RCU_MODULE_RCU + 2);
	public static final int RCU_METHOD_RCU_SETCHANNEL				= (RCU_GROUP_COMMAND + RCU_MODULE_RCU + 5);
	public static final int RCU_METHOD_RCU_GETVOLUMN				= (RCU_GROUP_COMMAND + RCU_MODULE_RCU + 4);
	public static final int RCU_METHOD_RCU_SETVOLUMN				= (RCU_GROUP_COMMAND + RCU_MODULE_RCU + 3);
	public static final int RCU_METHOD_RCU_GETCHANNEL				= (RCU_GROUP_COMMAND + RCU_MODULE_RCU + 6);
	
	public static final int RCU_METHOD_EVENT_EVENT					= (RCU_GROUP_COMMAND + RCU_MODULE_EVENT + 1);

	public static final int RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL	= (RCU_GROUP_COMMAND + RCU_MODULE_EPG + 1);
	public static final int RCU_METHOD_EPG_CHECKPARENTALCONTROLS	= (RCU_GROUP_COMMAND + RCU_MODULE_EPG + 2);
	public static final int RCU_METHOD_EPG_GETCHANNELURL			= (RCU_GROUP_COMMAND + RCU_MODULE_EPG + 3);
	/**
	 * The reminder commands use indexes 6 and 7 and come after the reservation commands 4 and 5,
	 * even though they are listed first.
	 */
	public static final int RCU_METHOD_EPG_ADDREMIND				= (RCU_GROUP_COMMAND + RCU_MODULE_EPG + 6);
	public static final int RCU_METHOD_EPG_REMOVEREMIND				= (RCU_GROUP_COMMAND + RCU_MODULE_EPG + 7);
	public static final int RCU_METHOD_EPG_ADDRESERVATION			= (RCU_GROUP_COMMAND + RCU_MODULE_EPG + 4);
	public static final int RCU_METHOD_EPG_REMOVERESERVATION		= (RCU_GROUP_COMMAND + RCU_MODULE_EPG + 5);
	
	/**
	 * PVR commands take indexes 1 to 5; for example, PLAYRECORD is 0x01030002.
	 */
	public static final int RCU_METHOD_PVR_PLAYRECORD				= (RCU_GROUP_COMMAND + RCU_MODULE_PVR + 2);
	public static final int RCU_METHOD_PVR_SETPLAYSTATUS			= (RCU_GROUP_COMMAND + RCU_MODULE_PVR + 4);
	public static final int RCU_METHOD_PVR_SETPOSITION				= (RCU_GROUP_COMMAND + RCU_MODULE_PVR + 5);
	public static final int RCU_METHOD_PVR_REMOVERECORD				= (RCU_GROUP_COMMAND + RCU_MODULE_PVR + 1);
	public static final int RCU_METHOD_PVR_GETRECORDURL				= (RCU_GROUP_COMMAND + RCU_MODULE_PVR + 3);

	public static final int RCU_METHOD_PLAYER_SETUPSTREAM			= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 2);
	public static final int RCU_METHOD_PLAYER_PLAY					= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 3);
	public static final int RCU_METHOD_PLAYER_STOP					= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 4);
	public static final int RCU_METHOD_PLAYER_PAUSE					= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 5);
	public static final int RCU_METHOD_PLAYER_GETTIMEPOSITION		= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 6);
	public static final int RCU_METHOD_PLAYER_SEEK					= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 9);
	/**
	 * Player commands use indexes 1 to 10, with DISPLAYPHOTO at 1 and GETDURATION at 10
	 * (0x0105000A).
	 */
	public static final int RCU_METHOD_PLAYER_DISPLAYPHOTO			= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 1);
	public static final int RCU_METHOD_PLAYER_VERSION				= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 8);
	public static final int RCU_METHOD_PLAYER_GETDURATION			= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 10);
	public static final int RCU_METHOD_PLAYER_GETCONTROLSTATE		= (RCU_GROUP_COMMAND + RCU_MODULE_PLAYER + 7);
	
	// notify
	public static final int RCU_NOTIFY_PROTOCOL_PING				= (RCU_GROUP_NOTIFY + RCU_MODULE_PROTOCOL + 1);
	public static final int RCU_NOTIFY_PROTOCOL_CONNECTED			= (RCU_GROUP_NOTIFY + RCU_MODULE_PROTOCOL + 2);
	public static final int RCU_NOTIFY_PROTOCOL_TESTCONNECT_SUCCESS	= (RCU_GROUP_NOTIFY + RCU_MODULE_PROTOCOL + 3);
	public static final int RCU_NOTIFY_PROTOCOL_TESTCONNECT_FAIL	= (RCU_GROUP_NOTIFY + RCU_MODULE_PROTOCOL + 4);
	
	public static final int RCU_NOTIFY_RCU_GETVOLUMN				= (RCU_GROUP_NOTIFY + RCU_MODULE_RCU + 1);
	public static final int RCU_NOTIFY_RCU_GETCHANNEL				= (RCU_GROUP_NOTIFY + RCU_MODULE_RCU + 2);
	
	/**
	 * The EVENT module is 0x00060000, so EVENT_NOTIFICATION works out to 0x02060002.
	 */
	public static final int RCU_NOTIFY_EVENT_EVENT					= (RCU_GROUP_NOTIFY + RCU_MODULE_EVENT + 1);
	public static final int RCU_NOTIFY_EVENT_NOTIFICATION			= (RCU_GROUP_NOTIFY + RCU_MODULE_EVENT + 2);

	/**
	 * EPG notifies use indexes 17 to 20 for reminders and reservations, while the matching
	 * commands use 4 to 7.
	 */
	public static final int RCU_NOTIFY_EPG_GETPARENTALCONTROLSLEVEL	= (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 1);
	public static final int RCU_NOTIFY_EPG_CHECKPARENTALCONTROLS	= (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 2);
	public static final int RCU_NOTIFY_EPG_GETCHANNELURL			= (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 3);
	public static final int RCU_NOTIFY_EPG_DISCONNECT_LIVE_CHANNEL	= (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 4);
	public static final int RCU_NOTIFY_EPG_NOTIFY_GETCHANNELURL     = (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 5);
	public static final int RCU_NOTIFY_EPG_ADDREMIND				= (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 19);
	public static final int RCU_NOTIFY_EPG_REMOVEREMIND				= (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 20);
	public static final int RCU_NOTIFY_EPG_ADDRESERVATION			= (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 17);
	public static final int RCU_NOTIFY_EPG_REMOVERESERVATION		= (RCU_GROUP_NOTIFY + RCU_MODULE_EPG + 18);

	/**
	 * Among the PVR notifies, index 3 is not used here; indexes 1, 2, 4 and 5 are taken.
	 */
	public static final int RCU_NOTIFY_PVR_GETRECORDURL				= (RCU_GROUP_NOTIFY + RCU_MODULE_PVR + 1);
	public static final int RCU_NOTIFY_PVR_DISCONNECT_PVR			= (RCU_GROUP_NOTIFY + RCU_MODULE_PVR + 2);
	public static final int RCU_NOTIFY_PVR_REMOVERECORD				= (RCU_GROUP_NOTIFY + RCU_MODULE_PVR + 4);
	public static final int RCU_NOTIFY_PVR_PLAYRECORD				= (RCU_GROUP_NOTIFY + RCU_MODULE_PVR + 5);
	
	public static final int RCU_NOTIFY_PLAYER_NOTIFY				= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 1);
	public static final int RCU_NOTIFY_PLAYER_SETUPSTREAM			= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 3);
	public static final int RCU_NOTIFY_PLAYER_PLAY					= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 4);
	public static final int RCU_NOTIFY_PLAYER_STOP					= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 5);
	public static final int RCU_NOTIFY_PLAYER_PAUSE					= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 6);
	public static final int RCU_NOTIFY_PLAYER_GETTIMEPOSITION		= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 7);
	public static final int RCU_NOTIFY_PLAYER_SEEK					= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 8);
	public static final int RCU_NOTIFY_PLAYER_DISPLAYPHOTO			= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 2);
	public static final int RCU_NOTIFY_PLAYER_VERSION				= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 10);
	public static final int RCU_NOTIFY_PLAYER_GETDURATION			= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 11);
	public static final int RCU_NOTIFY_PLAYER_GETCONTROLSTATE		= (RCU_GROUP_NOTIFY + RCU_MODULE_PLAYER + 9);
	
	//RCU Error Code
	public static final int RCU_ERROR_NONE 							= 0;
	
	/**
	 * EPG errors run from index 1 to 12, and index 3 onward are block types; for example,
	 * BLOCK_TYPE_CAS is 0x03000000 + 0x00040000 + 12 = 0x0304000C.
	 */
	public static final int RCU_ERROR_EPG_NO_PERMISSION 							= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 1);
	public static final int RCU_ERROR_EPG_NO_RESOURCE								= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 2);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_NONE							= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 3);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_PIP							= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 4);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_RECORDING						= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 5);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_BLOCK_CH						= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 6);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_PARENTAL_RATE					= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 7);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_SIGNAL_WEAK					= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 8);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_SERVICE_NOT_AVAILABLE			= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 9);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_PPV							= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 10);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_AUDIO							= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 11);
	public static final int RCU_ERROR_EPG_BLOCK_TYPE_CAS							= (RCU_GROUP_ERROR + RCU_MODULE_EPG + 12);
	
	public static final int RCU_ERROR_PVR_NO_PERMISSION 			= (RCU_GROUP_ERROR + RCU_MODULE_PVR + 1);
	public static final int RCU_ERROR_PVR_CANNOT_PLAY				= (RCU_GROUP_ERROR + RCU_MODULE_PVR + 2);
	public static final int RCU_ERROR_PVR_ALREADY_PLAY_ON_TV		= (RCU_GROUP_ERROR + RCU_MODULE_PVR + 3);
	/**
	 * MAXSTREAMOUT works out to 0x03030004 because the PVR module is 0x00030000.
	 */
	public static final int RCU_ERROR_PVR_MAXSTREAMOUT				= (RCU_GROUP_ERROR + RCU_MODULE_PVR + 4);	

	public static final int RCU_ERROR_PLAYER_FAIL 			= (RCU_GROUP_ERROR + RCU_MODULE_PLAYER + 1);
	
	// EPG notify status
	public static final int EPG_NOTIFY_PIP							= 1;
	public static final int EPG_NOTIFY_RECORDING					= 2;
	public static final int EPG_NOTIFY_BLOCK_CH						= 3;
	public static final int EPG_NOTIFY_SIGNAL_WEAK					= 4;
	public static final int EPG_NOTIFY_SERVICE_NOT_AVAILABLE		= 5;
	public static final int EPG_NOTIFY_CAS							= 6;
	public static final int EPG_NO_RESOURCE							= 100;
	
	//Error Message string resource id
	public static int getMessageRes(int errCode)
   {
    // Codes without a case keep R.string.RCU_ERROR_DEFAULT. These include EPG_NO_PERMISSION,
    // BLOCK_TYPE_BLOCK_CH, BLOCK_TYPE_PARENTAL_RATE, PVR_NO_PERMISSION, PLAYER_FAIL and
    // RCU_ERROR_NONE.
    int res = R.string.RCU_ERROR_DEFAULT;
    
    // The case labels are compile-time constants, and the resource ids come from the app's
    // generated R class, so every string named here must exist there for the code to build.
    switch(errCode)
    {
    case SmartRCUClientCommand.RCU_ERROR_EPG_NO_RESOURCE:
    	res = R.string.RCU_ERROR_EPG_NO_RESOURCE;break;    	
    case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_NONE:
    	res = R.string.RCU_ERROR_EPG_BLOCK_TYPE_NONE;break;
    case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_PIP:
    	res = R.string.RCU_ERROR_EPG_BLOCK_TYPE_PIP;break;    	
    case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_RECORDING:
    	res = R.string.RCU_ERROR_EPG_BLOCK_TYPE_RECORDING;break;
    case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_SIGNAL_WEAK:
    	res = R.string.RCU_ERROR_EPG_BLOCK_TYPE_SIGNAL_WEAK;break;
    case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_SERVICE_NOT_AVAILABLE:
    	res = R.string.RCU_ERROR_EPG_BLOCK_TYPE_SERVICE_NOT_AVAILABLE;break;
    case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_PPV:
    	res = R.string.RCU_ERROR_EPG_BLOCK_TYPE_PPV;break;
    case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_AUDIO:
    	res = R.string.RCU_ERROR_EPG_BLOCK_TYPE_AUDIO;break;
    case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_CAS:
    	res = R.string.RCU_ERROR_EPG_BLOCK_TYPE_CAS;break;
    case SmartRCUClientCommand.RCU_ERROR_PVR_CANNOT_PLAY:
    	res = R.string.RCU_ERROR_PVR_CANNOT_PLAY;break;
    case SmartRCUClientCommand.RCU_ERROR_PVR_ALREADY_PLAY_ON_TV:
    	res = R.string.RCU_ERROR_PVR_ALREADY_PLAY_ON_TV;break;
    case SmartRCUClientCommand.RCU_ERROR_PVR_MAXSTREAMOUT:
    	res = R.string.RCU_ERROR_PVR_MAXSTREAMOUT;break;	    	    	 	
    }
    
   	return  res;
   }
	
	//Message code
	public static String getMessageCode(int errCode)
    {
    	// The empty string is returned for any code without a case and also for PVR_CANNOT_PLAY,
    	// so callers get no code text for those.
    	String code = "";
       
        switch(errCode)
        {
        // The mapping is not one-to-one: EPG_NO_RESOURCE and PVR_MAXSTREAMOUT both give "R1001",
        // so the text cannot be traced back to a single error.
        case SmartRCUClientCommand.RCU_ERROR_EPG_NO_RESOURCE:
        	code = "R1001";break;
        case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_PIP:
        	code = "R1002";break;
        case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_RECORDING:
        	code = "R1003";break;
        case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_SIGNAL_WEAK:
        	code = "E200";break;
        case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_SERVICE_NOT_AVAILABLE:
        	code = "E010";break;
        case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_PPV:
        	code = "R1005";break;
        case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_AUDIO:
        	code = "R1006";break;
        case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_CAS:
        	code = "E009";break;
        case SmartRCUClientCommand.RCU_ERROR_PVR_CANNOT_PLAY:
        	code = "";break;
        // The cases are in a different order from getMessageRes. Order does not matter in a
        // switch, but a new error code has to be added to both methods.
        case SmartRCUClientCommand.RCU_ERROR_EPG_BLOCK_TYPE_NONE:
        	code = "R1009";break;
        case SmartRCUClientCommand.RCU_ERROR_PVR_ALREADY_PLAY_ON_TV:
        	code = "R0003";break;
        case SmartRCUClientCommand.RCU_ERROR_PVR_MAXSTREAMOUT:
        	code = "R1001";break;
        }
        
        return code;
    }

}
