package com.fenrotix.smartrculibrary.smartrcu;

import com.squareup.okhttp.OkHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * Builds the OkHttp client that the HTTPS servers share. Its TLS context is initialised with the
 * platform's default key and trust managers, so the system trust store decides which server
 * certificates are accepted.
 */
public class OkHttp {

	/**
	 * Connect, read and write each time out after Consts.HTTP_TIMEOUT ms.
	 */
	public static OkHttpClient create() throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, null);

		OkHttpClient client = new OkHttpClient();
		client.setSslSocketFactory(sslContext.getSocketFactory());
		client.setConnectTimeout(Consts.HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
		client.setReadTimeout(Consts.HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(Consts.HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
		return client;
	}
}
