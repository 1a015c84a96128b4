/*
 * Builds the side navigation list shared by activities and routes taps to the matching activity.
 * The first instance fills a static table of eleven MenuItem entries that every later instance
 * reuses. setupLeftMenu must run before the other methods: it creates the phone-only sliding
 * drawer, adds a header showing the connected device, attaches thisAdapter and installs the click
 * listener. Each tap maps the list position to a table entry, calls gotoActivity and reports an
 * analytics event. Opening and closing the drawer save and restore the RMS page.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import com.fenrotix.common.GaUtils;
import com.fenrotix.remoteplayer.SharingActivity;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;

import java.util.List;
import java.util.Vector;

public class LeftMenu {
	
	private static final String TAG = "LeftMenu";
	
	/**
	 * These constants index mItems; ITEM_MAX is both the entry count and the table size.
	 */
	public static final int ITEM_HOME         = 0;
	public static final int ITEM_NOTIFICATION = 1;
	public static final int ITEM_RECOMMEND    = 2;
	public static final int ITEM_EPG          = 3;
	public static final int ITEM_PVR          = 4;
	public static final int ITEM_SHARING      = 5;
	public static final int ITEM_DEVICE       = 6;
	public static final int ITEM_RCU          = 7;
	public static final int ITEM_VOICE        = 8;
	public static final int ITEM_SEARCH       = 9;
	public static final int ITEM_SETTING      = 10;
	public static final int ITEM_MAX          = 11;

	/**
	 * -1 means no row is highlighted; setSelected changes it and redraws the list.
	 */
	private int mSelected = -1;
	private SimpleSideDrawer mSlidingMenu;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ListView mListView;
	private View mHeader;
	private boolean bTablet;
	
	/**
	 * Static, so unread counts written into its items stay visible to every activity's menu until
	 * they are overwritten.
	 */
	private static Vector<MenuItem> mItems = null;
	
	private thisAdapter mAdapter;
	
    class thisAdapter extends ArrayAdapter<MenuItem>
    {		
		public thisAdapter(Context context, int resource, int textViewResourceId, List<MenuItem> objects)
		{
			super(context, resource, textViewResourceId, objects);			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;			
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.behind_menu_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			// The background is reset explicitly because a recycled row may still carry the
			// highlight from another position.
			if (position == mSelected)
				convertView.setBackgroundResource(R.drawable.sm_light_bg);
			else
				convertView.setBackgroundResource(0);
						
			MenuItem item = getItem(position);
			
			TextView name = holder.getName();			
			name.setText(mActivity.getString(item.mTitle));

			ImageView img = holder.getImg();
			img.setImageResource(item.mImage);
			
			TextView messages = holder.getMessages();			
			// The count is always written, but the badge is shown only when it is above zero.
			messages.setText(String.format("%d", item.mMessage));
			
			if (item.mMessage > 0)
				messages.setVisibility(View.VISIBLE);
			else
				messages.setVisibility(View.GONE);
			
			return (convertView);
		}
		
		public void setMessages(int index, int count)
		{
			// Out-of-range indexes are ignored, e.g. index 11 (ITEM_MAX) does nothing.
			if (index < ITEM_MAX && index >= 0)
			{
				MenuItem item = getItem(index);				
				item.mMessage = count;		
				notifyDataSetChanged();
			}
		}
		
		private class ViewHolder
		{
			private View mRow;
			private ImageView img = null;
			private TextView name = null;
			private TextView messages = null;
			
			public ViewHolder(View row) { mRow = row; }

			public ImageView getImg()
			{
				if (img == null) {
					img = (ImageView)mRow.findViewById(R.id.img);
				}
				
				return (img);
			}
			
			public TextView getName()
			{
				if (name == null) {
					name = (TextView)mRow.findViewById(R.id.name);
				}
				
				return (name);
			}
			
			public TextView getMessages()
			{
				if (messages == null) {
					messages = (TextView)mRow.findViewById(R.id.messages);			
				}
				
				return (messages);
			}
		}
    }
    
    public LeftMenu(boolean isTablet) {
    	bTablet = isTablet;
    	
    	// Only the first constructor call fills the table, so that instance's bTablet decides
    	// whether the RCU entry opens RCUActivity_HD or RCUActivity for every later instance.
    	if (mItems == null) {
    		mItems = new Vector<MenuItem>();    	
    		// setSize creates eleven null slots so the set calls below can place each entry by its
    		// index.
    		mItems.setSize(ITEM_MAX);
    		mItems.set(ITEM_HOME, new MenuItem(R.string.home,						R.drawable.sm_home, 		MainActivity.class));
    		mItems.set(ITEM_NOTIFICATION, new MenuItem(R.string.title_activity_notification,R.drawable.sm_notification, NotificationActivity.class));		
    			
    		mItems.set(ITEM_RECOMMEND, new MenuItem(R.string.title_activity_recommend,	R.drawable.sm_recommend, 	RecommendActivity.class));
    		mItems.set(ITEM_EPG, new MenuItem(R.string.title_activity_epg, 		R.drawable.sm_epg, 			EPGChannelActivity.class));
    		mItems.set(ITEM_PVR, new MenuItem(R.string.title_activity_pvr, 		R.drawable.sm_pvr, 			PVRActivity.class));    	
    		mItems.set(ITEM_SHARING, new MenuItem(R.string.title_activity_sharing, 	R.drawable.sm_sharing, 		SharingActivity.class));
    		mItems.set(ITEM_DEVICE, new MenuItem(R.string.title_activity_device, 		R.drawable.sm_device,		DeviceActivity.class));
    		mItems.set(ITEM_RCU, new MenuItem(R.string.title_activity_rcu, 		R.drawable.sm_rcu,
    				bTablet?RCUActivity_HD.class:RCUActivity.class));
    		mItems.set(ITEM_VOICE, new MenuItem(R.string.title_activity_voice, 		R.drawable.sm_voice, 		VoiceActivity.class));
    		mItems.set(ITEM_SEARCH, new MenuItem(R.string.title_activity_search, 		R.drawable.sm_search, 		SearchActivity.class));
    		mItems.set(ITEM_SETTING, new MenuItem(R.string.title_activity_setting, 	R.drawable.sm_setting, 		SettingActivity.class));    		
    	}    	
    }
    
    /**
     * mSlidingMenu is only created on phones, so this must not be called on tablets. Opening saves
     * the current RMS page before reporting "3-2"; closing, here or in closeDrawer, restores it.
     */
    public void toggleDrawer() {
    	Debug.d("RMS", "LeftMenu toggleDrawer()");
    	// The state is read before toggling because toggleDrawer flips it; true means this call
    	// closes the drawer.
    	boolean bClosing = mSlidingMenu.isClosed() == false;
    	mSlidingMenu.toggleDrawer();
    	
    	RMS rms = ((RCUApplication)mActivity.getApplication()).rms();
    	if (bClosing) {
    		rms.restorePage();
    		return;
    	}
    	rms.savePage();
    	rms.changePage("3-2");
    }
    
    public void closeDrawer() {
    	// The page is restored only when the drawer was actually open, matching the savePage done
    	// when it opened.
    	if (mSlidingMenu.isClosed() == false) {
    		mSlidingMenu.close();
    		
        	RMS rms = ((RCUApplication)mActivity.getApplication()).rms();
        	rms.restorePage();
    	}
    }
    
    public void setupLeftMenu(Activity activity) {
    	mActivity = activity;
    	
    	// On tablets no drawer is made, and the menu list must already be part of the activity's
    	// own layout.
    	if (bTablet == false) {
        	mSlidingMenu = new SimpleSideDrawer(activity);
        	mSlidingMenu.setBehindContentView(R.layout.left_menu);
    	}
    	
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	setupListView();
    }
    
    public void setSelected(int index) {
    	mSelected = index;
    	// Needs setupLeftMenu to have run first, since mAdapter is created in setupListView.
    	mAdapter.notifyDataSetChanged();
    }
    
    public void updateDeviceName()
    {
    	// mListView is null until setupListView runs, and then this does nothing.
    	if (mListView != null)
    	{
    		STBManager stbMan = ((RCUApplication)mActivity.getApplication()).connectUtil().getSTBManager();
        	
    		TextView tv = (TextView)mHeader.findViewById(R.id.title);
    		
    		// The name is shown only if the link is up and the manager reports a selected STB;
    		// otherwise the no-device text appears.
    		if (((RCUApplication)mActivity.getApplication()).connectUtil().isConnnected() &&
    				stbMan.getSeletedSTBInfo()) {
    			tv.setText(mActivity.getString(R.string.connected) + stbMan.mSelectedSTB.mName);	
    		} else {
    			tv.setText(mActivity.getString(R.string.no_selected_device));
    		}
    	}    	
    }
    
    public void updateMessageCount() {
    	SharedPreferences messagePreference = mActivity.getSharedPreferences("MessagePreference", Context.MODE_PRIVATE);
    	// The unread count comes from the "Notification" key and defaults to 0 when it has never
    	// been written.
    	mAdapter.setMessages(ITEM_NOTIFICATION, messagePreference.getInt("Notification", 0));
    }
    
    private void setupListView()
    {
    	Debug.d(TAG, "setupListView");
    	mListView = (ListView)mActivity.findViewById(R.id.listView_behind_menu);
    	if (mListView == null) Debug.d(TAG, "setupListView lv is null");
    	// Add Header
    	View header = mHeader = mInflater.inflate(R.layout.behind_menu_device_name, null);
    	// The header takes list position 0, which shifts every menu item down by one.
    	mListView.addHeaderView(header);

    	// Runs after mListView and mHeader are set, which the null check in updateDeviceName
    	// needs.
    	updateDeviceName();
    	
    	// Add Item
    	mAdapter = new thisAdapter(mActivity, R.layout.behind_menu_list_item, R.id.name, mItems);
    	updateMessageCount();
    	mListView.setAdapter(mAdapter);
    	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Debug.d(TAG, Integer.toString(position));
				
				// Position 0 is the header; positions 1 to 11 map to indexes 0 to 10, e.g.
				// position 1 opens ITEM_HOME and position 11 opens ITEM_SETTING.
				if (position <= 0 || position > ITEM_MAX) return;
				
				MenuItem item = mAdapter.getItem(position - 1);
				gotoActivity(item.mClass);
								
				// The event label is the item's title string.
				GaUtils.reportEvent("側選單", mActivity.getString(item.mTitle), null, 0);
			}
		});    	    	    	
    }

    public void gotoActivity(Class<?> cls)
    {
		Debug.d(TAG, "task root:"+mActivity.isTaskRoot());

		Debug.d(TAG, "from class:"+mActivity.getClass().getName());

		String toActivity = cls.getName();
		Debug.d(TAG, "to class:"+toActivity);
 
		// Unless the current activity is the task root, or the target is one of the RCU or voice
		// screens, the current activity is finished with RESULT_OK before the target starts, so
		// menu hops do not pile up on the stack.
		if (mActivity.isTaskRoot() == false && 
				toActivity.equals(RCUActivity.class.getName())    == false &&
				toActivity.equals(RCUActivity_HD.class.getName()) == false &&
				toActivity.equals(VoiceActivity.class.getName())  == false) {

			// Choosing the current screen only closes the phone drawer.
			if (mActivity.getClass().equals(cls)) {
				if (bTablet == false) closeDrawer();
				return;
			}
			
			mActivity.setResult(Activity.RESULT_OK);
    		mActivity.finish();
		}

		// MainActivity is never launched here; finishing a non-root activity above uses the one
		// underneath, and tapping Home while on Main just closes the drawer on phones.
		if (toActivity.equals(MainActivity.class.getName()) == false) {
			Intent intent = new Intent(mActivity, cls);
			// CLEAR_TOP reuses an existing instance of the target in the task instead of stacking
			// another, and request code 1 comes back in onActivityResult.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivityForResult(intent, 1);
		} else {
			if (bTablet == false && mActivity.getClass().equals(cls)) closeDrawer();
		}
    }    
}
