package com.fenrotix.smartrculibrary.smartrcu.server;

public interface NotificationServerCallback {
	void sd_get_msg_callback(String response);
	void sd_del_msg_callback(String response);
	void sd_get_unread_count_callback(String response);
}
