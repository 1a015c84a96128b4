/*
 * Shows the set-top box's program guide as a channel list, after a staged check-and-download
 * driven by EPGManager callbacks. onCreate shows a busy layout. The first connect result, success
 * or failure, creates the manager through StartEpg. The callback chain then checks and downloads
 * channels, then today's programs, then queries channels. query_channel_callback swaps in the list
 * layout. Header buttons filter by channel type or, for guests, switch the so/nit. Rows open a
 * current-program dialog or a program list, and adult channels are gated by the parental-controls
 * password.
 */
package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGProgram;
import com.fenrotix.smartrcu.struct.NitTable;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;

import java.util.ArrayList;
import java.util.List;

public class EPGChannelActivity extends ConnectSTBActivity {
	private final static String TAG = "EPGChannelActivity";
	private LayoutInflater mInflater;
	private List<EPGChannel> mChannels;
	private ListView lv;
	private TextView busy_text;
	private EPGManager epgMan;
	private RMS rms;
	/**
	 * Stays null until setupListView runs, so StartEpg and onCheckParentalControls check it before
	 * refreshing rows.
	 */
	private thisAdapter adapter = null;
	/**
	 * Assumed true until StartEpg reads the real value from STBManager, and it decides whether the
	 * right header button may change the nit.
	 */
	private boolean isGuest = true;

	/**
	 * True while the busy layout is shown; both header menus ignore clicks until setupView clears
	 * it.
	 */
	private boolean isBusy = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The busy layout comes first; busy_text and busy_bar, which the callbacks update, exist
		// only in this layout.
		setContentView(R.layout.busy);
		rms = ((RCUApplication) getApplication()).rms();
		isBusy = true;
		busy_text = (TextView)findViewById(R.id.busy_text);
		busy_text.setText(getString(R.string.epg_checking_c));
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	    // Reports page code "8-1" on every resume; the header dialogs report "8-2" or "8-3" when
	    // opened and restore "8-1" after a pick.
	    rms.changePage("8-1");
	}
	@Override
	protected void onStart() {
	  super.onStart();
	  
	  
	}
	@Override
	protected void onStop() {
	  super.onStop();
	  
	  
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager exists only after StartEpg has run, so a screen closed before any connect
		// result has nothing to close.
		if( epgMan != null )
			epgMan.close();
		
	}
	
	
	/**
	 * The first call creates the manager and starts the download chain; later calls, such as after
	 * a reconnect, only redraw the rows of an existing adapter.
	 */
	private void StartEpg() {
		if( epgMan == null ){
			epgMan = new EPGManager(this, new callback());
			
			Debug.d(TAG, "check channel_needUpdate...");
			// The answer comes back through callback.channel_needUpdate_callback, which drives
			// every later step of the chain.
			epgMan.channel_needUpdate();
			STBManager stbMan = ((RCUApplication) getApplication()).connectUtil().getSTBManager();
			isGuest = stbMan.isGuest();
		}else{
			if( adapter!=null)
				adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onConnected() {
		Debug.d(TAG, "onConnected");
		
		// Both connect outcomes call StartEpg, so the guide also loads from the manager when the
		// box connection fails.
		StartEpg();
		if (tvRight != null) {
			STBManager stbMan = ((RCUApplication) getApplication()).connectUtil().getSTBManager();
	        // Refreshes the right header with the so that NitTable maps from the box's default
	        // nit, as onCreateActionBar also does.
	        String nitid = stbMan.get_default_nit();
	        String so = NitTable.getSoByNit(nitid);
	        
	        Debug.d(TAG, "EPG with nit["+nitid+"] so["+so+"]");
			tvRight.setText( so );
		}
		
		
	}
	@Override
	protected void onConnectFailed(String reason, boolean isFinish) {
		Debug.d(TAG, "onConnectFailed reason="+reason);
		// isGuest is also read here, so the nit menu behaves the same after a failed connect.
		StartEpg();
	}

	@Override
	protected void onCreateActionBar() {

		super.onCreateActionBar();
		Debug.d(TAG, "onCreateActionBar");
		
	
		tvCenter.setText((String)this.getText(R.string.title_activity_epg));
		tvLeft.setText((String)this.getText(R.string.all_channel));
		STBManager stbMan = ((RCUApplication) getApplication()).connectUtil().getSTBManager();
        String nitid = stbMan.get_default_nit();
        String so = NitTable.getSoByNit(nitid);
        
        Debug.d(TAG, "EPG with nit["+nitid+"] so["+so+"]");
		tvRight.setText(so);

		leftMenuSetSelected(LeftMenu.ITEM_EPG);
	}
	
	@Override
	public void onClickNavigateLeft(View v) {
		if( !isBusy ){
			// epgMan is set here because isBusy only turns false in setupView, which the manager's
			// own callback calls.
			final List<String> channelTypeList = epgMan.getChannelTypeList();
			ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,channelTypeList);
			
			// getText returns the header text; when no entry matches, indexOf gives -1 and the
			// dialog starts with nothing checked.
			int checkedItem = channelTypeList.indexOf(tvLeft.getText());
			new AlertDialog.Builder(this)
	            .setCancelable(true)
	            .setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    String type = channelTypeList.get(which) ;
	                	// The filtered list returns through query_channel_callback, which only
	                	// rebuilds the adapter because isBusy is already false.
	                	epgMan.query_channel(type);
	                	EPGChannelActivity.this.tvLeft.setText(type);
	                    dialog.dismiss();
	                    rms.changePage("8-1");
	                }
	            })
	            .show();   
	        rms.changePage("8-2");   
			
		}
		
	}
	@Override
	public void onClickNavigateRight(View v) {
		// Blocks members (non-guests) and the busy phase alike; the log text mentions only the
		// first case.
		if( !isGuest || isBusy ){
			Debug.d(TAG, "Not a guest, can not change nit");
			return;
		}
		final List<String> soList = NitTable.getSoListV2();
		
		ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, soList);
		
		int checkedItem = soList.indexOf(tvRight.getText());
		new AlertDialog.Builder(this)
            .setCancelable(true)
            .setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Overwrites the manager's nit with the one for the chosen so and reloads all
                	// channels, which is why the left header is reset to all channels.
                	epgMan.mDefaultNitID = NitTable.getNitBySo( soList.get(which) );
                	epgMan.query_channel();
                	EPGChannelActivity.this.tvLeft.setText( getString(R.string.all_channel) );
                	EPGChannelActivity.this.tvRight.setText( soList.get(which) );
                	
                    dialog.dismiss();
                    rms.changePage("8-1");
                }
            })
            .show();  
        rms.changePage("8-3");
	}
	@Override
	protected void onCheckParentalControls(boolean isPassed) {

	    // Redraws rows so adult channels show real program names once the password passes.
	    if( adapter != null && isPassed)
	    	adapter.notifyDataSetChanged();
	}
	
	private void setupView() {
		// Cleared first so the later query_channel_callback calls take the setupListView path
		// instead of rebuilding the whole layout.
		isBusy = false;
		setContentView(R.layout.activity_epg); 
		
		onFinishSetContentView();
		
		setupAd(AD_EPG);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		lv = (ListView) findViewById(R.id.listView);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards taps on an empty list before the position is used as a channel.
				if( lv.getAdapter().getCount() == 0){
					return;
				}
				Debug.d(TAG, "show channel action on ="+position); 
				EPGChannel channel = (EPGChannel) lv.getItemAtPosition(position);
				// An adult channel without a correct password asks for the parental check instead
				// of opening anything.
				if( !mConnectUtil.isParentalControlsPasswordCorrect() && channel.bAdult) {
					needCheckParentalControls();					
				} else {
	    			// May return null; the dialog then still receives every program key, each set
	    			// to an empty string.
	    			EPGProgram program = epgMan.query_current_program( channel.channelid );
					Intent intent = new Intent(EPGChannelActivity.this, EPGDialog.class);
		    		Bundle bundle = new Bundle();
		    		bundle.putBoolean("isCurrent", true);
		    		bundle.putString("channelnumber", channel.channelnumber);
		    		bundle.putString("serviceid", channel.serviceid);
		    		// The channel types are copied into a String array because a Bundle holds
		    		// arrays, not lists.
		    		bundle.putStringArray("channeltype", channel.channeltype.toArray(new String[0]) );
		    		if( program != null ){			    			
		    			bundle.putString("programname", program.programname);
		    			Debug.d( TAG, "program.starttime["+program.starttime+"]");
			    		bundle.putString("starttime", program.starttime);
			    		bundle.putString("programrating", program.programrating);
			    		bundle.putString("programdescr", program.programdescr);
		    		}else{
			    		bundle.putString("programname", "");
			    		bundle.putString("starttime", "");
			    		bundle.putString("programrating", "");
			    		bundle.putString("programdescr", "");
		    		}
		        	intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			
			}});
		setupListView();
	}
	/**
	 * Builds a new adapter on each call so a fresh mChannels list, whether all channels or a
	 * filtered type, replaces the old rows.
	 */
	private void setupListView() {
		// no channels yet: show an empty list
		adapter = new thisAdapter(this, R.layout.list_channel_item, R.id.channelname,  mChannels != null ? mChannels : new ArrayList<EPGChannel>());
        lv.setAdapter(adapter);		
	}	

	/**
	 * Binds each EPGChannel to a list_channel_item row and hides adult program names until the
	 * parental password is correct.
	 */
	class thisAdapter extends ArrayAdapter<EPGChannel> {
		
	    public thisAdapter(Context context, int resource,
				int textViewResourceId, List<EPGChannel> objects) {
			super(context, resource, textViewResourceId, objects);

		}
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			final EPGChannel channel = this.getItem(position);
			ViewHolder holder = null;
			
			// Recycled rows reuse the ViewHolder kept in the view tag, so child lookups happen
			// once per row view.
			if (convertView == null) {
				convertView = EPGChannelActivity.this.mInflater.inflate(R.layout.list_channel_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			
			TextView channelnumber = holder.getChannelnumber();
			channelnumber.setText(channel.channelnumber);
	
			TextView channelname = holder.getChannelname();
			channelname.setText(channel.channelname);
			
			if (channel.mCurProgram != null)
			{
				TextView currentProgram = holder.getCurrentProgram();
				// Adult channels show a placeholder for the current program while the password is
				// not correct; a null program clears the text so recycled rows drop old values.
				if( !EPGChannelActivity.this.mConnectUtil.isParentalControlsPasswordCorrect() && channel.bAdult) {			
					currentProgram.setText(getString(R.string.epg_adult_program));
				}else 
					currentProgram.setText(channel.mCurProgram);
			}
			else
			{
				TextView currentProgram = holder.getCurrentProgram();
				currentProgram.setText("");
			}
	
			if (channel.mNextProgram != null)
			{
				TextView nextProgram = holder.getNextProgram();
				// The next-program slot uses a different placeholder, which asks for the password.
				if( !EPGChannelActivity.this.mConnectUtil.isParentalControlsPasswordCorrect() && channel.bAdult) {			
					nextProgram.setText(getString(R.string.epg_adult_need_password));
				}else 
					nextProgram.setText(channel.mNextProgram);
				
			}
			else
			{
				TextView nextProgram = holder.getNextProgram();
				nextProgram.setText("");
			}
	
			ImageView right_arrow = holder.getRight_arrow();
			// The listener is set again on every bind so it captures this position's channel
			// rather than the one a recycled row showed before.
			right_arrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Debug.d(TAG, "show program with channelid ="+channel.channelid); 
					if( !EPGChannelActivity.this.mConnectUtil.isParentalControlsPasswordCorrect() && channel.bAdult) {
						needCheckParentalControls();					
					} else {
						final Intent intent;

						// Tablets open the HD program screen; both screens get the same bundle
						// keys.
						if( EPGChannelActivity.this.bTablet )
			    			intent = new Intent(EPGChannelActivity.this, EPGProgramActivity_HD.class);
			    		else
			    			intent = new Intent(EPGChannelActivity.this, EPGProgramActivity.class);
			    		
			    		Bundle bundle = new Bundle();
			    		bundle.putString("title", channel.channelname);
			    		bundle.putString("channelid", channel.channelid);
			    		bundle.putString("serviceid", channel.serviceid);
			    		bundle.putString("channelnumber", channel.channelnumber);	    		
			    		bundle.putStringArray("channeltype", channel.channeltype.toArray(new String[0]) );	    		
			        	intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				}
			});
	
			return convertView;
		}
	
		/**
		 * Finds each child view on first use and caches it; the constructor nulls the fields, so
		 * the first call to each getter does the lookup.
		 */
		private class ViewHolder {
			public ViewHolder(View row) {
				mRow = row;
				channelnumber = null;
				channelname = null;
				currentProgram = null;
				nextProgram = null;
				right_arrow = null;
			}
	
			public TextView getChannelnumber() {
				if (channelnumber == null) {
					channelnumber = (TextView) mRow
							.findViewById(R.id.channelnumber);
				}
	
				return channelnumber;
			}
	
			public TextView getChannelname() {
				if (channelname == null) {
					channelname = (TextView) mRow.findViewById(R.id.channelname);
				}
	
				return channelname;
			}
	
			public TextView getCurrentProgram() {
				if (currentProgram == null) {
					currentProgram = (TextView) mRow
							.findViewById(R.id.currentProgram);
				}
	
				return currentProgram;
			}
	
			public TextView getNextProgram() {
				if (nextProgram == null) {
					nextProgram = (TextView) mRow.findViewById(R.id.nextProgram);
				}
				return nextProgram;
			}
			public ImageView getRight_arrow() {
				if (right_arrow == null) {
					right_arrow = (ImageView) mRow.findViewById(R.id.right_arrow);
				}
	
				return right_arrow;
			}
			private View mRow;
			private TextView channelnumber = null;
			private TextView channelname = null;
			private TextView currentProgram = null;
			private TextView nextProgram = null;
			private ImageView right_arrow = null;
		}
	}
	
	/**
	 * Runs the load as a chain of steps. If channels need an update, they are downloaded, then
	 * program freshness for mToday is checked. Stale programs before today are cleared, and
	 * today's programs are downloaded. Every successful path ends in query_channel, whose result
	 * builds the list.
	 */
	class callback implements EPGManagerCallback {
		
		public void channel_needUpdate_callback(boolean result){
			Debug.d( TAG, "channel_needUpdate...["+result+"]");
			if( result ){
				EPGChannelActivity.this.busy_text.setText( getString(R.string.epg_downloading_c) );
				epgMan.get_channel();
			}else{
				EPGChannelActivity.this.busy_text.setText( getString(R.string.epg_checking_p) );
				// Channels are current, so the download is skipped and the chain moves straight to
				// the program check.
				epgMan.program_needUpdate(epgMan.mToday);
			}
				
		}
		public void program_needUpdate_callback(boolean result){
			Debug.d( TAG, "program_needUpdate...["+result+"] (Date:"+epgMan.mToday+")");
			if( result ){
				// Older programs are removed before today's are downloaded.
				epgMan.clearProgramBeforeToday();
				EPGChannelActivity.this.busy_text.setText( getString(R.string.epg_downloading_p) );
				epgMan.get_program(epgMan.mToday);
			}else{
				EPGChannelActivity.this.busy_text.setText( getString(R.string.epg_reading_c) );
				epgMan.query_channel();
				
			}
				
		}
		public void get_channel_callback(boolean result){
			if( result ){
				EPGChannelActivity.this.busy_text.setText( getString(R.string.epg_checking_p) );
				epgMan.program_needUpdate(epgMan.mToday);
			}else{
				EPGChannelActivity.this.busy_text.setText( getString(R.string.epg_fail_to_get_channel) );
				// A failed download ends the chain: the busy text shows the error, the spinner
				// hides, and isBusy stays true, so both header menus stay disabled.
				ProgressBar bar_busy = (ProgressBar)findViewById(R.id.busy_bar);
				bar_busy.setVisibility(View.INVISIBLE);
			}
			
		}
		
		public void get_program_callback(boolean result){
			if( result ){
				EPGChannelActivity.this.busy_text.setText( getString(R.string.epg_reading_c) );
				epgMan.query_channel();
			}else{
				EPGChannelActivity.this.busy_text.setText( getString(R.string.epg_fail_to_get_program) );
				ProgressBar bar_busy = (ProgressBar)findViewById(R.id.busy_bar);
				bar_busy.setVisibility(View.INVISIBLE);
			}
		}
		
		public void query_channel_callback(List<EPGChannel> channels){
			// A null result still leaves the busy screen; setupListView then shows the earlier
			// mChannels or an empty list.
			if( channels == null ){
				setupView();
			}else{
				EPGChannelActivity.this.mChannels = channels;
				// The first result builds the whole list layout; later results from header picks
				// only replace the adapter.
				if( isBusy )
					setupView();
				else{
					setupListView();
				}
				
			}
		}
		public void query_program_callback(List<EPGProgram> programs){
			
		}
		
	}
	
}
