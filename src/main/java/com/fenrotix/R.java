package com.fenrotix;

public final class R {
	public static final class string {
		public static final int wifi_error = 2131099996;

		public static final int recommend_get_list_error_01 = 2131099933;

		public static final int rpvr_error_01 = 2131099938;
		public static final int rpvr_error_02 = 2131099939;
		public static final int rpvr_error_03 = 2131099940;
		public static final int rpvr_error_04 = 2131099941;
		public static final int rpvr_error_05 = 2131099942;

		public static final int PairingServerUrl = 0x7f060035;
		public static final int PAIRING_SERVER_ERROR_01 = 0x7f06002e;
		public static final int PAIRING_SERVER_ERROR_02 = 0x7f06002f;
		public static final int PAIRING_SERVER_ERROR_03 = 0x7f060030;
		public static final int PAIRING_SERVER_ERROR_04 = 0x7f060031;
		public static final int PAIRING_SERVER_ERROR_05 = 0x7f060032;
		public static final int PAIRING_SERVER_ERROR_07 = 0x7f060033;
		public static final int PAIRING_SERVER_ERROR_08 = 0x7f060034;
		public static final int idlogin_error_01 = 0x7f0600e9;
		public static final int idlogin_error_02 = 0x7f0600ea;
		public static final int idlogin_error_03 = 0x7f0600eb;
		public static final int idlogin_error_04 = 0x7f0600ec;
		public static final int pairing_error_01 = 0x7f0600fb;
		public static final int pairing_error_02 = 0x7f0600fc;
		public static final int pairing_error_03 = 0x7f0600fd;
		public static final int pairing_error_04 = 0x7f0600fe;
		public static final int pairing_error_05 = 0x7f0600ff;
		public static final int pairing_error_06 = 0x7f060100;
		public static final int pairing_error_07 = 0x7f060101;
		public static final int ijkplayer_dummy = 0x7f0600ed;
		public static final int LoginServerUrl = 0x7f06002c;
		public static final int NotificationServerUrl = 0x7f06002d;
		public static final int RPVRServerUrl = 0x7f060045;
		public static final int network_connecting_fail = 0x7f0600f4;
		public static final int sharing_error_01 = 0x7f060133;
		public static final int sharing_error_02 = 0x7f060134;
		public static final int SHARING_ERROR_01 = 0x7f060050;
		public static final int SHARING_ERROR_02 = 0x7f060051;
		public static final int server_connecting_fail = 0x7f06012d;
		
		public static final int device_add_result_fail = 0x7f0600b7;
		public static final int epg_error_01 = 0x7f0600c6;
		public static final int pvr_error_01 = 0x7f060114;

		public static final int RCU_ERROR_EPG = 0x7f06001e;
		public static final int RCU_ERROR_PVR = 0x7f06001f;
		public static final int pairing_error_00 = 0x7f0600fa;
		public static final int pairing_error_08 = 0x7f060102;
		public static final int pairing_error_09 = 0x7f060103;

		public static final int smod_get_item_error_01 = 0x7f060136;
		public static final int stb_connecting_fail = 0x7f06013a;
		public static final int VOICE_ERROR_01 = 0x7f06007b;
		public static final int VOICE_ERROR_02 = 0x7f06007c;
		public static final int RCU_ERROR_DEFAULT = 0x7f060036;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_AUDIO = 0x7f060037;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_BLOCK_CH = 0x7f060038;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_CAS = 0x7f060039;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_NONE = 0x7f06003a;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_PIP = 0x7f06003b;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_PPV = 0x7f06003c;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_RECORDING = 0x7f06003d;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_SERVICE_NOT_AVAILABLE = 0x7f06003e;
		public static final int RCU_ERROR_EPG_BLOCK_TYPE_SIGNAL_WEAK = 0x7f06003f;
		public static final int RCU_ERROR_EPG_NO_RESOURCE = 0x7f060040;
		public static final int RCU_ERROR_PVR_ALREADY_PLAY_ON_TV = 0x7f060041;
		public static final int RCU_ERROR_PVR_CANNOT_PLAY = 0x7f060042;
		public static final int RCU_ERROR_PVR_MAXSTREAMOUT = 0x7f060043;
		
		public static final int ufi_parental_control_msg = 0x7f060152;
		public static final int ufi_parental_control_title = 0x7f060153;
		public static final int ufi_smartcard = 0x7f060154;
		public static final int ufi_cancel = 0x7f060150;
		public static final int ufi_ok = 0x7f060151;
	}

	public static final class drawable {
		public static final int action_bar_bt = 2130837505;
		public static final int volumedown = 2130837882;
		public static final int volumeup = 2130837884;
	}
}
