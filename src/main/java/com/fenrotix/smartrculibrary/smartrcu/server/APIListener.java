package com.fenrotix.smartrculibrary.smartrcu.server;

public interface APIListener {
	void onResponse(final String response);
	void onError(final String errorCode, final String errorMsg);
}
