package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.server.NotificationServer;
import com.fenrotix.smartrculibrary.smartrcu.server.NotificationServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.NotificationResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.NotificationData;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;
import com.fenrotix.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class NotificationActivity extends ConnectSTBActivity implements XListView.IXListViewListener {
	private static final String TAG = "NotificationActivity";
	/**
	 * The edit mode decides whether getView shows the close icon on each row: hidden in
	 * EDIT_NORMAL and visible in EDIT_DELETE.
	 */
	private static final int EDIT_NORMAL = 0;
	private static final int EDIT_DELETE = 1;
	private MyCustomAdapter adapter;
	private NotificationDBHelper mNDB;
	private LayoutInflater mInflater;
	private NotificationServer mNS = null;
	private SmartDevice mSD = null;
	private int mEditMode = EDIT_NORMAL;
	/**
	 * Read once in onCreate, with an empty string when nothing is stored. It is passed to every
	 * sd_get_msg request and to every addRecommend call.
	 */
	private String id = null;
	private RMS mRMS;
	private XListView listView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		super.onFinishSetContentView();
		disableAd();
		mRMS = ((RCUApplication)getApplication()).rms();
		mNS = new NotificationServer(this, new nsCallback());
		mSD = ((RCUApplication)getApplication()).connectUtil().sd();
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (XListView)findViewById(R.id.listView1);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new MyCustomAdapter();
		listView.setAdapter(adapter);
		
		SharedPreferences pref = getSharedPreferences("IDPreference", 0);
		id = pref.getString("ID", "");
	}
	
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		tvCenter.setText((String)getText(R.string.title_activity_notification));
		tvRight.setText(getText(R.string.edit));
		leftMenuSetSelected(LeftMenu.ITEM_NOTIFICATION);
	}

	@Override
	public void onConnected() {
		Debug.d(TAG, "onConnected");
	}

	@Override
	public void onConnectFailed(String reason, boolean isFinish) {
		Debug.d(TAG, "onConnectFailed reason=" + reason);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the stored Notification count before leftMenuUpdateMessage, so the left menu
		// redraws with the cleared value.
		SharedPreferences msgPref = getSharedPreferences("MessagePreference", 0);
		msgPref.edit().putInt("Notification", 0).commit();
		leftMenuUpdateMessage();
		
		// A new helper is built on each resume because onPause closes the previous one.
		mNDB = new NotificationDBHelper(this);
		setup_list();
		// Sends the highest stored msgid (0 when the table is empty) with flag 1. onLoadMore sends
		// the lowest stored msgid with flag 0 instead.
		mNS.sd_get_msg(mSD, id, mNDB.getLastMsgid(), 1);
		mRMS.changePage("13-1");
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mNDB.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * setup_list re-inflates every row, so getView applies the new close icon visibility to all of
	 * them.
	 */
	@Override
	public void onClickNavigateRight(View view){
		if (mEditMode == EDIT_NORMAL) {
			mEditMode = EDIT_DELETE;
			tvRight.setText(getString(R.string.done));
		} else {
			mEditMode = EDIT_NORMAL;
			tvRight.setText(getString(R.string.edit));
		}
		setup_list();
	}

	/**
	 * v is a row's close icon, and setup_list gave it that row's MSGData as its tag. The message
	 * is deleted locally before the server is asked, and sd_del_msg_callback ignores the reply, so
	 * the row disappears whatever the server answers.
	 */
	public void onClickDelete(View v) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.notification_delete_confirm))
				   .setCancelable(false)
		           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   dialog.cancel();
						   MSGData item = (MSGData)v.getTag();
						   Debug.d(TAG, "delete:" + item.mMsgID);
						   mNDB.delMsg(item.mMsgID);
						   mNS.sd_del_msg(mSD, item.mMsgID, item.mMsgRef);
						   setup_list();
		        	   }
		           })
		           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   dialog.cancel();
		        	   }
		           })
		    .show();
	}
	
	/**
	 * Replaces one URLSpan with a ClickableSpan over the same range and flags. The URI is parsed
	 * once, when the text is built. On a click, the handler reads the row's MSGData from the
	 * TextView tag that setTextViewHTML sets.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		Debug.v(TAG, "Hyperlink clicked is :: " + span.getURL());
		final Uri uri = Uri.parse(span.getURL());
		ClickableSpan clickable = new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				Debug.v(TAG, "Hyperlink tag is :: " + widget.getTag());
				// A parameter missing from the URI comes back as null. The first method call on it
				// throws, and this catch logs the error, so the click does nothing. For example, a
				// link without a c parameter fails at cmd.equals.
				try {
					MSGData item = (MSGData)widget.getTag();
					String sch = uri.getScheme();
					String host = uri.getHost();
					if (sch.equals("homeplay") && host.equals("action")) {
						String id = uri.getQueryParameter("id");
						String cmd = uri.getQueryParameter("c");
						Debug.v(TAG, "id:" + id);
						Debug.v(TAG, "cmd:" + cmd);
						if (cmd.equals("call")) {
							// The message id is sent as a decimal string, with the current time
							// for both dates.
							mRMS.addRecommend(cmd, String.format("%d", item.mMsgID), id, new Date(), new Date());
							String n = uri.getQueryParameter("n");
							Debug.v(TAG, "number:" + n);
	
							String url = "tel:" + n;
							Intent in = new Intent(Intent.ACTION_DIAL);
							in.setData(Uri.parse(url));
							startActivity(in);
						}
						else if (cmd.equals("goto")) {
							mRMS.addRecommend(cmd, String.format("%d", item.mMsgID), id, new Date(), new Date());
							String pg = uri.getQueryParameter("pg");
							Debug.v(TAG, "page:" + pg);
							
							// Each recognised pg value finishes this activity and starts the
							// target with CLEAR_TOP. The RecommendActivity cases map 12-1, 12-2,
							// 12-5 and 12-8 to page extras 1 to 4. For an unrecognised pg, the
							// recommend is still recorded but nothing opens.
							if (pg.equals("8-1")) {
								setResult(RESULT_OK);
								finish();
								Intent in = new Intent(NotificationActivity.this, EPGChannelActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(in, 1);
							}
							else if (pg.equals("12-1")) {
								setResult(RESULT_OK);
								finish();
								Intent in = new Intent(NotificationActivity.this, RecommendActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								in.putExtra("page", 1);
								startActivityForResult(in, 1);
							}
							else if (pg.equals("12-2")) {
								setResult(RESULT_OK);
								finish();
								Intent in = new Intent(NotificationActivity.this, RecommendActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								in.putExtra("page", 2);
								startActivityForResult(in, 1);
							}
							else if (pg.equals("12-5")) {
								setResult(RESULT_OK);
								finish();
								Intent in = new Intent(NotificationActivity.this, RecommendActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								in.putExtra("page", 3);
								startActivityForResult(in, 1);
							}
							else if (pg.equals("12-8")) {
								setResult(RESULT_OK);
								finish();
								Intent in = new Intent(NotificationActivity.this, RecommendActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								in.putExtra("page", 4);
								startActivityForResult(in, 1);
							}
						}
						else if (cmd.equals("search")) {
							mRMS.addRecommend(cmd, String.format("%d", item.mMsgID), id, new Date(), new Date());
							String search = uri.getQueryParameter("s");
							Debug.v(TAG, "search:" + search);
							
							// The query value s is passed on as the keyword extra, and this
							// activity finishes after the search starts.
							Intent in = new Intent(NotificationActivity.this, SearchActivity.class);
					        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putString("keyword", search);
							in.putExtras(bundle);
					        startActivity(in);
					        
							finish();
						}
						else if (cmd.equals("url")) {
							String url = uri.getQueryParameter("s");
							// Carriage returns and line feeds are removed from the target before
							// parsing, so a value split across lines still forms a single URI.
							url = url.replace("\r", "");
							url = url.replace("\n", "");
							Debug.v(TAG, "url:" + url);
							mRMS.addRecommend(cmd, String.format("%d", item.mMsgID), id, new Date(), new Date());
							Uri u = Uri.parse(url);
							Intent i = new Intent(Intent.ACTION_VIEW, u);
					        startActivity(i);
						}
						else if (cmd.equals("url_rp")) {
							String s = uri.getQueryParameter("s");
							Debug.v(TAG, "url rp:" + s);
							// For url_rp and service, both the recommend and the event are skipped
							// unless checkNeedConnectSTB returns true. service sends l and p where
							// url_rp sends its fixed name and s.
							if (checkNeedConnectSTB()) {
								mRMS.addRecommend(cmd, String.format("%d", item.mMsgID), id, new Date(), new Date());
								((RCUApplication)getApplication()).connectUtil().getSTBClient().sendEvent_Event("url_rp", s);
							}
						}
						else if (cmd.equals("service")) {
							String l = uri.getQueryParameter("l");
							String p = uri.getQueryParameter("p");
							if (checkNeedConnectSTB()) {
								mRMS.addRecommend(cmd, String.format("%d", item.mMsgID), id, new Date(), new Date());
								((RCUApplication)getApplication()).connectUtil().getSTBClient().sendEvent_Event(l, p);
							}
							Debug.v(TAG, "service:" + l + " params:" + p);
						}
					}
				}
				catch (Exception e) {
					Debug.e(TAG, "Exception", e);
				}
			} 
		};
		// Removing the original span first leaves only the new handler over that range.
		strBuilder.removeSpan(span);
		strBuilder.setSpan(clickable, start, end, flags);
	}
	
	protected void setTextViewHTML(TextView text, MSGData item) {
		// A non-breaking space is added after every closing anchor, so each link is followed by
		// text that lies outside its span.
		String s = item.mContent.replace("</a>", "</a>&nbsp;");
		CharSequence sequence = Html.fromHtml(s);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class); 
		for(URLSpan span : urls) { 
			Debug.v(TAG, "Hyperlink is :: " + span.getURL());
		    makeLinkClickable(strBuilder, span); 
		}
		text.setText(strBuilder);
		// The click handlers built in makeLinkClickable read this tag to find the message id.
		text.setTag(item);
	}
	
	/**
	 * Rebuilds the rows in the order getMsgs returns them, which is highest msgid first. When
	 * getMsgs returns null after a query error, the list keeps its old rows.
	 */
	private void setup_list() {
		Vector<MSGData> list = mNDB.getMsgs();
		if (list != null) {
			adapter.clear();
			for (MSGData item : list) {
				View view = mInflater.inflate(R.layout.notification_item, null);
				TextView tv = (TextView)view.findViewById(R.id.notification_dialog);
				
				setTextViewHTML(tv, item);
				
				ImageView iv = (ImageView)view.findViewById(R.id.close);
				iv.setTag(item);
				// Without a LinkMovementMethod, the TextView does not deliver taps to the
				// ClickableSpans.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				adapter.addItem(view);
			}
		}
	}
	
	/**
	 * Holds the inflated row views themselves rather than data. Each addItem and clear notifies
	 * the list right away.
	 */
	private class MyCustomAdapter extends BaseAdapter {
		private ArrayList<View> mData = new ArrayList<View>();
		
		public void addItem(View view) {
			mData.add(view);
			refresh();
		}
		
		public void refresh() {
			notifyDataSetChanged();
		}
		
		public void clear() {
			mData.clear();
			refresh();
		}

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public View getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
    	public View getView(int position, View convertView, ViewGroup parent) {
        	// convertView is ignored. The stored view is returned as it is, and only the close
        	// icon's visibility is updated for the current edit mode.
        	View view = getItem(position);
        	ImageView iv = (ImageView)view.findViewById(R.id.close);
        	if (mEditMode == EDIT_NORMAL) {
        		iv.setVisibility(View.GONE);
        	}
        	else {
        		iv.setVisibility(View.VISIBLE);
        	}
        	return view;
        }
        
    }

	@Override
	public void onRefresh() {
		// Makes the same request as onResume, starting from the highest stored msgid.
		mNS.sd_get_msg(mSD, id, mNDB.getLastMsgid(), 1);
	}

	@Override
	public void onLoadMore() {
		// Asks for older messages by sending the lowest stored msgid with flag 0.
		mNS.sd_get_msg(mSD, id, mNDB.getFirstMsgid(), 0);
	}
	
	class nsCallback implements NotificationServerCallback {
		
		@Override
		public void sd_get_msg_callback(String response) {
			// Both indicators are stopped before the response is checked, whichever gesture
			// started the request, so they also stop on a null or unparseable reply.
			listView.stopLoadMore();
			listView.stopRefresh();
			Debug.d(TAG, "sd_get_msg_callback:" + response);
			if (response != null) {
				NotificationResponse res = NotificationResponse.parse(response);
				if (res == null) {
					Debug.e(TAG, "Exception");
					return;
				} else {
					if (res.isSuccess()) {
						// addMsg updates messages that are already stored and widens the stored
						// first and last bounds, so repeated fetches do not duplicate rows.
						for (NotificationData msg : res.response.msg) {
							mNDB.addMsg(msg.msgid, msg.msgref, msg.content);
						}
						setup_list();
                    }
                    else {
                    	Debug.d(TAG, "11.1 RPVR Login fail, result=" + res.response.result);
                    }
				}
			}
		}

		@Override
		public void sd_del_msg_callback(String response) {
		}

		@Override
		public void sd_get_unread_count_callback(String response) {
		}
		
	}
}
