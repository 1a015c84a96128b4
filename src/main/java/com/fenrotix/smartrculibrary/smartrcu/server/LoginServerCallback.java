package com.fenrotix.smartrculibrary.smartrcu.server;

public interface LoginServerCallback {
	void sd_user_login_callback(String response);

	void sd_set_pushstatus_callback(String response);
}
