/*
 * Shows a busy screen, then logs in with the ID and Phone extras through LoginServer and shows the
 * returned devices in a list. The login reply arrives in lsCallback, which passes it to
 * setup_listview. That method parses it, swaps in the list layout and fills mSTBList, which
 * DeviceAdapter renders. Tapping a row stores that device as the STBManager ID info and finishes
 * with RESULT_OK. onResume reports an RMS page based on the FromMainActivity extra, and onDestroy
 * cancels the pending login request.
 */
package com.fenrotix.smartrcu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServer;
import com.fenrotix.smartrculibrary.smartrcu.server.LoginServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.util.ArrayList;
import java.util.List;

public class IDSelectionActivity extends BaseActivity
{	
	static final private String TAG = "IDSelectionActivity";
	/**
	 * Shared STBManager from the application; it receives the chosen device in the item click
	 * handler.
	 */
	private STBManager mSTBMan = null;
	/**
	 * Backing list for mAdapter; setup_listview refills it in place from each successful response.
	 */
	private List<DeviceData> mSTBList;
	private DeviceAdapter mAdapter;
	/**
	 * Set in setup_listview before the adapter exists; DeviceAdapter.getView relies on it being
	 * non-null.
	 */
	private LayoutInflater mInflater;
	private boolean bFromMainActivity = false;
	/**
	 * Kept so onDestroy can cancel the login request that onCreate starts.
	 */
	private LoginServer mLS = null;
	private SmartDevice mSD = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		disableSlidingMenu();
		tabletAsPhone();
		super.onCreate(savedInstanceState);
        // The busy layout stays up until a successful response makes setup_listview switch to
        // activity_id_selection; on failure only an alert is shown over it.
        setContentView(R.layout.busy);
        
        ((TextView)findViewById(R.id.busy_text)).setText(getString(R.string.server_connecting));
		
		mSTBMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
		mSTBList = new ArrayList<DeviceData>();
		
    	// Extras are read here without a null check, so the starting intent must carry a bundle
    	// with the ID and Phone strings.
    	String ID = this.getIntent().getExtras().getString("ID");
    	String Phone = this.getIntent().getExtras().getString("Phone");

		// lsCallback is an inner class, so the reply is routed back into this activity's
		// setup_listview.
		mLS = new LoginServer(this, new lsCallback());
		mSD = ((RCUApplication)getApplication()).connectUtil().sd();		
		mLS.sd_user_login(mSD, ID, Phone, 2);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// With no extras, bFromMainActivity keeps its false default and the "11-4" page is
		// reported.
		if (getIntent() != null && getIntent().getExtras() != null) {
			bFromMainActivity = getIntent().getExtras().getBoolean("FromMainActivity");
		}

		if (bFromMainActivity) {
			((RCUApplication)getApplication()).rms().changePage("2-4");
		} else {		
			((RCUApplication)getApplication()).rms().changePage("11-4");
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels the outstanding login request; mLS is null only if onCreate never reached its
		// creation.
		if (mLS != null) mLS.cancelLastRequest();
	}
	
	@Override
	protected void onCreateActionBar() {
		setActionBarLeftBtnAsBack();
		super.onCreateActionBar();
		tvCenter.setText(getText(R.string.title_activity_id_selection));
		// ITEM_MAX - 1 is 10, which is ITEM_SETTING, so the settings entry is highlighted.
		leftMenuSetSelected(LeftMenu.ITEM_MAX - 1);		
	}
    
    /**
     * A null or unparseable response shows idlogin_error_04. A failed result shows
     * idlogin_error_02 with code R3001.
     */
    private void setup_listview(String response)
    {
        if (response == null) {

        	UIUtils.Alert(this, 
    				getString(R.string.error), 
    				getString(R.string.idlogin_error_04),
    				true);
        	return;
        }
        
        // parse yields null when the text cannot be read as a device list, and that case shows the
        // same alert as a null response.
        DeviceListResponse res = DeviceListResponse.parse(response);

    	if (res == null) {
    		UIUtils.Alert(this, getString(R.string.error), getString(R.string.idlogin_error_04), true);
    		return;
    	}
    	
        if (res.isSuccess()) {      	
        	// The layout is swapped before the findViewById calls below, because no_pvr_device and
        	// listView1 exist only in this layout.
        	setContentView(R.layout.activity_id_selection);
        	
			// Cleared first so a repeated response replaces rather than appends devices.
			mSTBList.clear();
			
			for (DeviceData data : res.response.device) {				
				mSTBList.add(data);
			}
			
			mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
			TextView tv = (TextView)findViewById(R.id.no_pvr_device);		
			final ListView lv = (ListView)findViewById(R.id.listView1);

			// With zero devices, no click listener or adapter is set; the list is hidden and the
			// no_pvr_device text is shown.
			if (mSTBList.size() > 0) {
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Debug.d(TAG, "onItemClick position=" + position + " lv.getAdapter().getCount()=" + lv.getAdapter().getCount());

						if (lv.getAdapter().getCount() == 0) {
							Debug.d(TAG, "11.1 RPVR Login fail, no item in STB list");

							UIUtils.Alert(IDSelectionActivity.this, 
				    				getString(R.string.error), 
				    				getString(R.string.idlogin_error_01),
				    				true);								
						}
						else {
							// The list has no header, so the click position indexes mSTBList
							// directly, e.g. position 0 is the first device.
							DeviceData data = mAdapter.getItem(position);
							Debug.d(TAG, "selected stb:" + data.toString());
							// conventToSTB converts the server record into the manager's own STB
							// form before it is stored; RESULT_OK then tells the caller that a
							// choice was made.
							mSTBMan.setIDInfo(mSTBMan.conventToSTB(data));				
							setResult(RESULT_OK);
				    		finish();
						}
					}
				 });
				
				// getView inflates list_pvr_device_item itself, so the layout and text view IDs
				// passed here matter only to ArrayAdapter's own default paths.
				mAdapter = new DeviceAdapter(this, R.layout.list_device_item, R.id.stb_name, mSTBList);
				lv.setAdapter(mAdapter);
			} else {			
				lv.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
			}
        } else {
        	UIUtils.AlertError(this, 
    				getString(R.string.error), 
    				getString(R.string.idlogin_error_02),
    				true,
    				"R3001");

        	Debug.d(TAG, "11.1 RPVR Login fail, result=" + res.response.result);
        }		
    }	
    
    /**
     * Only the login callback acts; push-status replies are accepted and ignored.
     */
    class lsCallback implements LoginServerCallback {

		@Override
		public void sd_user_login_callback(String response) {
			setup_listview(response);
		}

		@Override
		public void sd_set_pushstatus_callback(String response) {			
		}
    	
    }

	class DeviceAdapter extends ArrayAdapter<DeviceData>
	{		
		public DeviceAdapter(Context context, int resource, int textViewResourceId, List<DeviceData> objects)
		{
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			DeviceData stb = getItem(position);
			
			if (convertView == null) {
				// Rows are inflated once and reused via convertView, and each row's ViewHolder is
				// kept in its tag.
				convertView = mInflater.inflate(R.layout.list_pvr_device_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
	
			TextView name = holder.getName();
			String nametext = stb.name;
			
			// A blank name falls back to the smartcard label followed by the card value, e.g. an
			// empty name with smartcard "123" shows that label with "123" appended.
			if (TextUtils.isEmpty(nametext))
				nametext = getString(R.string.smartcard) + stb.smartcard;
			
			name.setText(nametext);
			
			TextView info = holder.getInfo();
			info.setText(stb.address);

			return (convertView);
		}
		
		/**
		 * Looks up each row's text views on first use and caches them, so recycled rows skip
		 * findViewById.
		 */
		private class ViewHolder
		{
			private View mRow;
			private TextView name = null;
			private TextView info = null;
			
			public ViewHolder(View row) { mRow = row; }
			
			public TextView getName()
			{
				if (name == null) {
					name = (TextView)mRow.findViewById(R.id.stb_name);
				}
				
				return (name);
			}
			
			public TextView getInfo()
			{
				if (info == null) {
					info = (TextView)mRow.findViewById(R.id.stb_info);
				}
				
				return (info);
			}
		}
	}	
}
