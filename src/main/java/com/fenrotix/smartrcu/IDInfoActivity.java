/*
 * Shows the devices on the saved account, lets the user switch push notifications per device, and
 * lets them pick, change or clear the active box. onResume reads the ID and phone from
 * "IDPreference" and logs in again. lsCallback then fills mSTBList, binds the list and chooses a
 * default STB through STBManager, in that order. Tapping a row flips that device's pushstatus and
 * rebuilds a JSON object that maps company number to the subscriber ids with push off. It saves
 * that object under "PushStatus" and sends it to the server. Each exit sets a result code for the
 * caller: success or fail, depending on whether STBManager holds ID info, or clear, or relogin.
 */
package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServer;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;
import com.fenrotix.smartrculibrary.smartrcu.struct.STB;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IDInfoActivity extends BaseActivity {
	private final static String TAG = "IDInfoActivity";

	/**
	 * Its callbacks go to lsCallback; the same instance sends both the login on resume and the
	 * push-status updates.
	 */
	private LoginServer mLS = null;
	private SmartDevice mSD = null;
	
	/**
	 * The same list instance is handed to DeviceAdapter, so setup_device_list, the row-click
	 * handler and the adapter all read and change one shared list.
	 */
	private List<DeviceData> mSTBList;
	private DeviceAdapter mAdapter;
	private LayoutInflater mInflater;
	private ListView mListView;
	private STBManager mSTBMan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		disableSlidingMenu();
		tabletAsPhone();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_id_info);

		mLS = new LoginServer(this, new lsCallback());
		mSD = ((RCUApplication)getApplication()).connectUtil().sd();

		mSTBList = new ArrayList<DeviceData>();
		mSTBMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mListView = (ListView)findViewById(R.id.listView1);		
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
                Debug.d(TAG, "onItemClick position=" + position
                		+ " lv.getAdapter().getCount()=" + lv.getAdapter().getCount());

                // With no rows there is nothing to toggle, so the handler returns before touching
                // mAdapter.
                if(lv.getAdapter().getCount() == 0) return;

                DeviceData data = mAdapter.getItem(position);
				Debug.d(TAG, "mService:" + data.service);
				Debug.d(TAG, "mCompanyNO:" + data.company_no);
				Debug.d(TAG, "mSubsID:" + data.subs_id);

				// Any value other than 1, not only 0, becomes 1.
				if(data.pushstatus == 1)
					data.pushstatus = 0;
				else
					data.pushstatus = 1;

				// Redraws the row so its check icon follows the new pushstatus before the server
				// has replied.
				mAdapter.notifyDataSetChanged();
				
				// Group the subscriber ids with push disabled by company number
				HashMap<String,ArrayList<String>> companys = new HashMap<String,ArrayList<String>>();
				// Only devices with pushstatus 0 are collected. Example: A(company "10", sub "s1",
				// 0), B("10","s2",0), C("20","s3",1) gives {"10":["s1","s2"]}; if every device has
				// push on, the object stays empty.
				for(DeviceData device : mSTBList)
				{
					if(device.pushstatus == 0)
					{
						ArrayList<String> subs = companys.get(device.company_no);
						if(subs == null)
						{
							subs = new ArrayList<String>();
							companys.put(device.company_no, subs);
						}
						subs.add(device.subs_id);
					}
				}
				// Stays "{}" if the generator throws, so the preference and the server still get
				// an empty object.
				String json = "{}";
				JsonFactory f = new JsonFactory();
				StringWriter jsonWriter = new StringWriter();
				try {
					JsonGenerator g = f.createGenerator(jsonWriter);
					g.writeStartObject();

					Iterator<Map.Entry<String, ArrayList<String>>> it = companys.entrySet().iterator();
				    while (it.hasNext()) {
				        Map.Entry<String, ArrayList<String>> pair = it.next();
				        // Keys come out in HashMap order, so the order of companies in the JSON is
				        // not fixed.
				        g.writeArrayFieldStart(pair.getKey());
						for(String subsid : pair.getValue())
							g.writeString(subsid);
						g.writeEndArray();
				    }
					g.writeEndObject();
					// Closing the generator flushes its buffer into the StringWriter; reading the
					// writer before this could give partial text.
					g.close();

					json = jsonWriter.toString();
					jsonWriter.close();
				} catch (IOException e1) {
					Debug.e(TAG, "en_pushstatus ", e1);
				}

				// Mode 0 is Context.MODE_PRIVATE.
				SharedPreferences settings = getSharedPreferences("IDPreference", 0);
				settings.edit().putString("PushStatus", json).commit();				

				Debug.d(TAG, "json: " + json);
				// The JSON is saved locally before this request, so the stored value does not
				// depend on the reply; sd_set_pushstatus_callback only logs it.
				mLS.sd_set_push_status(mSD, "1", json);
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences("IDPreference", 0);
		String id = settings.getString("ID", null);
		// The phone number is stored under "Phone" and used as the password.
		String password = settings.getString("Phone", null);
		
		Button bt = (Button)findViewById(R.id.user_info);
        bt.setText(id);
        TextView tv = (TextView)findViewById(R.id.stb_info);
        // Blanked so the previous box text does not stay on screen until set_default_box rewrites
        // it.
        tv.setText("");
		
		// Runs on every resume, so returning from IDSelectionActivity reloads the list and the
		// default box.
		mLS.sd_user_login(mSD, id, password, 2);
		
		((RCUApplication)getApplication()).rms().changePage("11-5");		
	}

	@Override
	public void onDestroy() {
		Debug.d(TAG, "DeviceActivity onDestroy");

		super.onDestroy();
		mLS.cancelLastRequest();
	}

	@Override
	protected void onCreateActionBar() {
		setActionBarLeftBtnAsBack();
		
		super.onCreateActionBar();
		tvCenter.setText(getText(R.string.title_activity_id_info));
		// The right button is the clear action handled by onClickNavigateRight.
		tvRight.setText(getText(R.string.id_info_btn_clear));

		leftMenuSetSelected(LeftMenu.ITEM_SETTING);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClickNavigateRight(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only OK or Cancel closes the dialog.
		builder.setTitle(getString(R.string.id_info_clear_confirm))
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						SharedPreferences settings = getSharedPreferences("IDPreference", 0);
						String id_name = settings.getString("ID", null);
						String password = settings.getString("Phone", null);

						// Not through mLS: onDestroy cancels mLS, and lsCallback would read this
						// reply as a device list and store a remote box again.
						new LoginServer(IDInfoActivity.this, null).sd_user_login(mSD, id_name, password, 0);

						// The ID and phone are set to "" rather than removed, so IDLoginActivity's
						// non-empty check skips prefilling its fields.
						settings.edit()
								.putString("ID", "")
								.putString("Phone", "")
								.putBoolean("isLogin", false)
								.commit();

						mSTBMan.clearIDInfo();

						NotificationDBHelper NDB = new NotificationDBHelper(IDInfoActivity.this);
						NDB.reset();
						NDB.close();

						// IDLoginActivity blanks its input fields on this result instead of
						// finishing.
						setResult(Consts.RESULT_RPVR_LOGIN_CLEAR);
						finish();
					}
				}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onClickNavigateLeft(View v) {
		// STBManager holds ID info only if set_default_box found a box with PVR permission, so
		// this reports whether a usable box was chosen.
		if( mSTBMan.getIDInfo() == null )
			setResult(Consts.RESULT_RPVR_LOGIN_FAIL);
		else
			setResult(Consts.RESULT_RPVR_LOGIN_SUCCESS);
		
		finish();
	}

	@Override
	public void onBackPressed()
	{
		Debug.d(TAG, "onBackPressed");
		// Back behaves exactly like the left action-bar button.
		onClickNavigateLeft(null);
	}

	public void onClickReLogin(View v) {
		setResult(Consts.RESULT_RPVR_LOGIN_RELOGIN);
		finish();
	}


	public void onClickChangeBox(View v) {
		// Passes the stored credentials on; the login in onResume refreshes this screen when the
		// user comes back.
		Intent intent = new Intent(this, IDSelectionActivity.class);

		SharedPreferences settings = getSharedPreferences("IDPreference", 0);
		String id = settings.getString("ID", null);
		String password = settings.getString("Phone", null);

		intent.putExtra("ID", id);
		intent.putExtra("Phone", password);

		startActivity(intent);
	}
	
	/**
	 * The three calls depend on their order: the list must be filled before it is bound and before
	 * a default box is chosen from it.
	 */
	class lsCallback implements LoginServerCallback  {

		@Override
		public void sd_user_login_callback(String json) {
			setup_device_list(json);
			setupListView();
			set_default_box();
		}

		@Override
		public void sd_set_pushstatus_callback(String json) {
			Debug.d(TAG, "sd_set_pushstatus_callback:" + json);
		}
	}

	private void setup_device_list(String sl) {
		// On a null or unparsable reply, or a failed result, an alert is shown and mSTBList keeps
		// its earlier contents.
		if(sl == null) {
			UIUtils.Alert(this, getString(R.string.error), getString(R.string.idlogin_error_04), true);

		} else {
			DeviceListResponse res = DeviceListResponse.parse(sl);
			if(res == null) {
				UIUtils.Alert(this, getString(R.string.error), getString(R.string.idlogin_error_04), true);
			}
			else if (res.isSuccess()) {
				mSTBList.clear();
				// Copies the devices into the existing list rather than replacing it, so the
				// adapter's reference stays valid.
				for(DeviceData data : res.response.device) {
					mSTBList.add(data);
				}

			} else {
				UIUtils.AlertError(this, getString(R.string.error), getString(R.string.idlogin_error_02), true, "R3001");
				Debug.d(TAG, "11.1 RPVR Login fail, result=" + res.response.result);
			}
		}
	}
	/**
	 * Keeps the stored default box if a listed device with pvr_perm > 0 has its smartcard.
	 * Otherwise it stores the first device with pvr_perm > 0. If there is none, or the list is
	 * empty, it clears the ID info and shows the no-permission text.
	 */
	private void set_default_box() {
		boolean  isFound = false;
		STB default_stb = mSTBMan.getIDInfo();

		TextView tv = (TextView)findViewById(R.id.stb_info);
		if(mSTBList.size() > 0) {
			if(default_stb != null) {
				for(DeviceData stb : mSTBList) {
					// The loop has no break, so if several devices match, the label shows the last
					// one.
					if(stb.pvr_perm > 0 && default_stb.mSmartCard.equals(stb.smartcard)) {
						isFound = true;

						String name = stb.name;
						if(TextUtils.isEmpty(name))
							name = getString(R.string.smartcard) + stb.smartcard;
						tv.setText(name + "\n" + stb.address);
					}
				}
			}

			if(!isFound) {
				for(DeviceData stb : mSTBList) {
					if(stb.pvr_perm > 0) {
						// Only this fallback path writes a new default into STBManager; a matched
						// stored default is left as it is.
						mSTBMan.setIDInfo(mSTBMan.conventToSTB(stb));
						isFound = true;

						String name = stb.name;
						if(TextUtils.isEmpty(name))
							name = getString(R.string.smartcard) + stb.smartcard;
						tv.setText(name + "\n" + stb.address);
						break;
					}
				}
			}
		}

		if(!isFound) {
			mSTBMan.clearIDInfo();
			tv.setText(getString(R.string.pvr_no_perm));
		} else {
			// The button for picking another box is made fully visible and enabled only once a box
			// is found.
			Button bt = (Button)findViewById(R.id.select_other);
			bt.setAlpha(1.0f);
			bt.setEnabled(true);
		}
	}

	private void setupListView() {
		// With no devices, mAdapter is not recreated, so it keeps its previous value, which may be
		// null.
		if(mSTBList.size() == 0) {
			TextView tv = (TextView)findViewById(R.id.empty_text);
			tv.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
		} else {
			TextView tv = (TextView)findViewById(R.id.empty_text);
			tv.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);

			// A new adapter is built each time over the same shared list.
			mAdapter = new DeviceAdapter(this, R.layout.list_user_service_item, R.id.stb_name, mSTBList);
			mListView.setAdapter(mAdapter);
		}
	}

	class DeviceAdapter extends ArrayAdapter<DeviceData> {
		
		public DeviceAdapter(Context context, int resource,
				int textViewResourceId, List<DeviceData> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			DeviceData stb = getItem(position);
			ViewHolder holder;
			
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.list_user_service_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			TextView name = holder.getName();
			name.setText(stb.service);
			
			TextView info = holder.getInfo();
			info.setText(stb.address);
			// Every row drawn resets the device's isSelected flag to false.
			stb.isSelected = false;

			ImageView selected = holder.getSelected();
			// The check icon shows pushstatus 1 and is removed from layout for any other value.
			selected.setVisibility((stb.pushstatus == 1) ? View.VISIBLE : View.GONE);
			// setClickable(false) on the row lets the ListView receive the tap and call
			// onItemClick.
			convertView.setClickable(false);
			
			return convertView;
		}
		
		/**
		 * Looks up each child view on first access and caches it, so each row view searches its
		 * hierarchy at most once per view.
		 */
		private class ViewHolder {
			private View mRow;
			private TextView name = null;
			private TextView info = null;
			private ImageView selected = null;
			
			public ViewHolder(View row) {
				mRow = row;
			}
			
			public TextView getName() {
				if(name == null) name = (TextView)mRow.findViewById(R.id.stb_name);
				return name;
			}
			
			public TextView getInfo() {
				if(info == null) info = (TextView)mRow.findViewById(R.id.stb_info);
				return info;
			}

			public ImageView getSelected() {
				if(selected == null) selected = (ImageView)mRow.findViewById(R.id.selected);
				return selected;
			}
		}
	}
}
