package com.fenrotix.smartrculibrary.smartrcu.server;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.fenrotix.R;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.OkHttp;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okio.Buffer;

public class DefaultServer {
	private static final String TAG = "DefaultServer";
	public static final String ERROR_BAD_PARAMETERS = "100";
	public static final String ERROR_CLIENT_ERROR = "300";
	
	protected Context mContext;
	protected OkHttpClient mClient;
	protected Call mCall = null;
	protected Handler mHandler = new Handler();
	
	public DefaultServer(Context context) {
		mContext = context;
		try {
			mClient = OkHttp.create();
		} catch (NoSuchAlgorithmException e) {
		} catch (KeyManagementException e) {
		}
	}
	
	public void cancelLastRequest() {
		synchronized (this) {
			if (mCall != null)
				mCall.cancel();
			mCall = null;			
		}
	}

	public String getErrorCode(int errno) {
		String error_code = "";
		
		switch(errno){
		case -1:
			error_code = "R2003";
		    break;
		case -2:
			error_code = "R2004";
		    break;
		case -3:
			error_code = "R2005";
		    break;
		case -4:
			error_code = "R2006";
		    break;
		case -5:
			error_code = "R2007";
		    break;
		case -6:
			error_code = "R2001";
		    break;
		case -7:
			error_code = "R2008";
		    break;
		case -8:
			error_code = "R2009";
		    break;

		case -15:
			error_code = "R2010";
		    break;			
		case -16:
			error_code = "R2002";
		    break;	
		default:
		    break;		    
		}
		
		return error_code;
	}
	
	public String getErrorMessage(int errno) {
		String error_msg = "";
		
		switch(errno){
		case -1:
			error_msg = mContext.getString(R.string.PAIRING_SERVER_ERROR_01);
		    break;
		case -2:
			error_msg = mContext.getString(R.string.PAIRING_SERVER_ERROR_02);
		    break;
		case -3:
			error_msg = mContext.getString(R.string.PAIRING_SERVER_ERROR_03);
		    break;
		case -4:
			error_msg = mContext.getString(R.string.PAIRING_SERVER_ERROR_04);
		    break;
		case -5:
			error_msg = mContext.getString(R.string.PAIRING_SERVER_ERROR_05);
		    break;
		case -6:
			error_msg = mContext.getString(R.string.pairing_error_00);
		    break;
		case -7:
			error_msg = mContext.getString(R.string.PAIRING_SERVER_ERROR_07);
		    break;
		case -8:
			error_msg = mContext.getString(R.string.PAIRING_SERVER_ERROR_08);
		    break;

		case -15:
			error_msg = mContext.getString(R.string.pairing_error_09);
		    break;		
		case -16:
			error_msg = mContext.getString(R.string.pairing_error_08);
		    break;			
		default:
		    break;		    
		}
		
		return error_msg;
	}

	protected class APICallback implements Callback {
		private APIListener mListener;
		
		public APICallback(APIListener listener) {
			mListener = listener;
		}
		
		@Override
		public void onFailure(Request request, final IOException e) {
			synchronized (DefaultServer.this) {
				mCall = null;
			}
			
			Debug.d(TAG, "onFailure: " , e);
			if (mListener != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onError(ERROR_CLIENT_ERROR, e.getMessage());
					}
				});
			}
		}

		@Override
		public void onResponse(final Response response) throws IOException {
			synchronized (DefaultServer.this) {
				mCall = null;
			}
			
			Debug.d(TAG, "onResponse code=" + response.code());
			final String body = response.body().string();
			Debug.d(TAG, "onResponse body=" + body);
			if (mListener != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (response.code() == 200)
							mListener.onResponse(body);
						else
							mListener.onError(String.valueOf(response.code()), body);
					}
				});				
			}
		}
	} 
	
	protected static boolean addParameter(HttpUrl.Builder builder, String name, String text, APIListener listener) {
		if (TextUtils.isEmpty(text)) {
			if (listener != null) {
				listener.onError(ERROR_BAD_PARAMETERS, String.format("require %s is empty", name));
			}
			return false;
		}
		
		builder.addQueryParameter(name, text);
		return true;
	}
	
	protected static boolean addParameter(HttpUrl.Builder builder, String name, String text) {
		if (TextUtils.isEmpty(text))
			builder.addQueryParameter(name, "");
		else
			builder.addQueryParameter(name, text);
		return true;
	}
	
	protected static boolean addEncodedParameter(HttpUrl.Builder builder, String name, String text) {
		if (TextUtils.isEmpty(text))
			builder.addEncodedQueryParameter(name, "");
		else
			builder.addEncodedQueryParameter(name, text);
		return true;
	}	
	
	protected static boolean addParameterIfNotEmpty(HttpUrl.Builder builder, String name, String text) {
		if (TextUtils.isEmpty(text) == false)
			builder.addQueryParameter(name, text);
		return true;
	}
	
	protected static String canonicalize(String input, int pos, int limit, String encodeSet,
			boolean alreadyEncoded, boolean plusIsSpace) {
		for (int i = pos; i < limit; ) {
			int codePoint = input.codePointAt(i);
			if (codePoint < 0x20
					|| codePoint >= 0x7f
					|| encodeSet.indexOf(codePoint) != -1
					|| (codePoint == '%' && (!alreadyEncoded))
					|| (codePoint == '+' && plusIsSpace)) {
				Buffer out = new Buffer();
				out.writeUtf8(input, pos, i);
				canonicalize(out, input, i, limit, encodeSet, alreadyEncoded, plusIsSpace);
				return out.readUtf8();
			}
			i += Character.charCount(codePoint);
		}

		return input.substring(pos, limit);
	}
	
	protected static void canonicalize(Buffer out, String input, int pos, int limit, String encodeSet,
			boolean alreadyEncoded, boolean plusIsSpace) {
		Buffer utf8Buffer = null; // Lazily allocated.
		for (int i = pos; i < limit; ) {
			int codePoint = input.codePointAt(i);
			if (alreadyEncoded) {
				if (codePoint == '\t' || codePoint == '\n' || codePoint == '\f' || codePoint == '\r') {
					// Skip this character.
					i += Character.charCount(codePoint);
					continue;
				}
			}
			
			if (plusIsSpace && codePoint == '+') {
				out.writeUtf8((alreadyEncoded == true) ? "%20" : "%2B");
				i += Character.charCount(codePoint);
				continue;
			}
			
			if (codePoint < 0x20
					|| codePoint >= 0x7f
					|| encodeSet.indexOf(codePoint) != -1
					|| (codePoint == '%' && (!alreadyEncoded))) {
				// Percent encode this character.
				if (utf8Buffer == null)
					utf8Buffer = new Buffer();

				utf8Buffer.writeUtf8CodePoint(codePoint);

				while (!utf8Buffer.exhausted()) {
					int b = utf8Buffer.readByte() & 0xff;
					out.writeByte('%');
					out.writeByte(HEX_DIGITS[(b >> 4) & 0xf]);
					out.writeByte(HEX_DIGITS[b & 0xf]);
				}
			} else
				out.writeUtf8CodePoint(codePoint);

			i += Character.charCount(codePoint);
		}
	}
	
	protected static String canonicalize(String input, String encodeSet,
			boolean alreadyEncoded, boolean plusIsSpace) {
		return canonicalize(input, 0, input.length(), encodeSet, alreadyEncoded, plusIsSpace);
	}
	
	private static final char[] HEX_DIGITS =
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	protected static final String USERNAME_ENCODE_SET = " \"':;<=>@[]^`{}|/\\?#";
	protected static final String PASSWORD_ENCODE_SET = " \"':;<=>@[]^`{}|/\\?#";
	protected static final String PATH_SEGMENT_ENCODE_SET = " \"<>^`{}|/\\?#";
	protected static final String QUERY_ENCODE_SET = " \"'<>#";
	protected static final String QUERY_COMPONENT_ENCODE_SET = " \"'<>#&=";
	protected static final String FORM_ENCODE_SET = " \"':;<=>@[]^`{}|/\\?#&!$(),~";
	protected static final String FRAGMENT_ENCODE_SET = "";
}
