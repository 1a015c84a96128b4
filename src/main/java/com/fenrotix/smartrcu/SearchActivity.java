/*
 * Program search screen: typing in the autocomplete field asks mSS for suggestions, and a
 * submitted query asks it for results. A query can come from the button, a keyboard action, a
 * picked suggestion or the launch extras. Results come back through the inner callback, which
 * switches between an empty-state text and a list drawn by thisAdapter. Tapping a row opens
 * EPGDialog with extras that depend on whether the program is airing now. Each search call reads
 * the shared mNitID, mBatID and mOrder, which onCreate loads before onStart sends the first
 * request.
 */
package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrcu.server.SearchServer;
import com.fenrotix.smartrcu.server.SearchServerCallback;
import com.fenrotix.smartrcu.struct.SearchProgram;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.widget.MyAutoCompleteTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SearchActivity extends BaseActivity {
	
	private final static String TAG = "SearchActivity";
	private thisAdapter mAdapter;
	private MyAutoCompleteTextView mSearchInput;
	private LayoutInflater mInflater;
	private ListView mListView;
	private RMS mRMS;
	private SearchServer mSS;
	/**
	 * Last query sent for suggestions, or the keyword taken from the launch extras; onTextChanged
	 * compares against it so the same text is not requested twice.
	 */
	private String mOldQuery = "";
    /**
     * Default NIT and BAT ids from the STB manager, filled once in onCreate and passed to each
     * search; empty strings until then.
     */
    private String mNitID = "";
    private String mBatID = "";
    /**
     * Index of the chosen sorting_methods entry, kept as a decimal string; onClickNavigateRight
     * parses it back to preselect the dialog row, and "0" selects the first row.
     */
    private String mOrder = "0";
    /**
     * Latest non-empty result list; setupListView wraps it in a new adapter each time it changes.
     */
    private List<SearchProgram> mPrograms;
	
	/**
	 * Receives mSS results on this activity; the suggestion and search handlers each report a page
	 * id to mRMS after touching the UI.
	 */
	class callback implements SearchServerCallback {
		@Override
		public void suggestion_callback(final String keyword, final List<String> Suggestions) {
			Debug.d(TAG, "keyword:" + keyword);
			Debug.d(TAG, "Suggestions:" + Suggestions.size());

			//延遲後再更新suggestion UI
			mSearchInput.postDelayed(new Runnable() {
				public void run() {
					//update suggestion list
					ArrayAdapter<String> adapter = (ArrayAdapter<String>)mSearchInput.getAdapter();
					// The first response builds the adapter from a copy of the list; later
					// responses clear and refill the same adapter, and update_filter runs in both
					// cases.
					if(adapter==null) {
						ArrayList<String> lst = new ArrayList<String>();
						lst.addAll(Suggestions);
						adapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_dropdown_item_1line, lst);
						mSearchInput.setAdapter(adapter);	
						mSearchInput.update_filter();
						Debug.d(TAG, "update_filter1");
					}
					else {
						adapter.clear();
						adapter.addAll(Suggestions);
						mSearchInput.update_filter();
						Debug.d(TAG, "update_filter2");
					}
					
					//auto open suggestion list, for the field is empty
					if(keyword.length()==0 && Suggestions.size()>0 && !isFinishing()) { 
						Debug.d(TAG, "showDropDown");
						mSearchInput.showDropDown();
					}
				}
			}, 500);
			
			// Runs right away, not after the 500 ms delay used for the dropdown update above.
			mRMS.changePage("6-2");
		}
		@Override
		public void search_callback(final List<SearchProgram> programs) {
			// An empty result shows empty_text and hides the list but leaves mPrograms and the
			// current adapter as they were; a non-empty result hides the keyboard and rebuilds the
			// adapter.
			if(programs.size()==0) {
				TextView tv = (TextView) findViewById(R.id.empty_text);
				tv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
			}
			else {
				hideKeyboard();
				TextView tv = (TextView) findViewById(R.id.empty_text);
				tv.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
				
				mPrograms = programs;
				setupListView();
			}
			
			mRMS.changePage("6-3");
		}
		
		@Override
		public void connectException() {
			// finish is true, so dismissing the connection error also closes the search screen.
			Alert(getString(R.string.error), getString(R.string.server_connecting_fail), true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
		setupView();
		
		mRMS = ((RCUApplication) getApplication()).rms();	
		
		STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
		mNitID = stbMan.get_default_nit();
        mBatID = stbMan.get_default_bat();
		
		// Created here so mSS exists before onStart, which always follows onCreate, makes its
		// first request.
		mSS = new SearchServer(this, new callback());
	}
	
	@Override
	protected void onCreateActionBar() {
		// The home label on the left is set only when bTablet is false; the right label opens the
		// sorting dialog through onClickNavigateRight.
		setActionBarLeftBtnAsBack();
		super.onCreateActionBar();
		tvCenter.setText((String)getText(R.string.title_activity_search));
		if(bTablet==false) tvLeft.setText(getText(R.string.home));
		tvRight.setText(getText(R.string.search_sorting));
		leftMenuSetSelected(LeftMenu.ITEM_SEARCH);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		mRMS.changePage("6-1");
	}

	@Override 
	public void onStart() {		
		super.onStart();
		
		// There are three launch cases, checked in order. A voice_input_program extra goes
		// straight to search_handle, with keyword only filling the field. A keyword alone runs a
		// normal search. Otherwise, suggestions with no keyword are requested. onStart runs on
		// every return to the foreground, so the request is repeated each time.
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getString("voice_input_program")!=null) {
			String response = getIntent().getExtras().getString("voice_input_program");
			String keyword = getIntent().getExtras().getString("keyword");
			
			// mOldQuery is set before setText, so the onTextChanged fired by setText sees the same
			// text and sends no suggestion request.
			mOldQuery = keyword;
			mSearchInput.setText(keyword);
			mSearchInput.setSelection(keyword.length());
			
			mSS.search_handle(response);
		}
		else if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getString("keyword")!=null) {
        	String keyword = getIntent().getExtras().getString("keyword");
        	
        	mOldQuery = keyword;
        	mSearchInput.setText(keyword);
        	mSearchInput.setSelection(keyword.length());
        	
        	mSS.search(mNitID, mBatID, keyword, mOrder);
        }
		else {
	        mSS.suggestion();
		}
		
		// The keyboard is opened 500 ms later, and only when the field is visible.
		if(mSearchInput.getVisibility()==View.VISIBLE) {	
			mSearchInput.postDelayed(new Runnable() {
			    public void run() {
			    	//auto open keyboard
			    	mSearchInput.requestFocus();
			    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    	imm.showSoftInput(mSearchInput, 0);
			    }
			}, 500);
		}
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//取消request connection
		mSS.close();
	}
	
	public void onClickNavigateRight(View v) {
		// Choosing row n stores "n" (the third row gives "2"). The search reruns only when the
		// field has text; otherwise the new order just applies to the next search.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sorting_methods, android.R.layout.simple_list_item_single_choice);
		int checkedItem = Integer.valueOf(mOrder);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		        .setCancelable(true)
		        .setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	mOrder = ""+which;
	                	String q = mSearchInput.getText().toString();
	            		if(q.length() > 0) {		
	            			mSS.search(mNitID, mBatID, q, mOrder);
	            			mSearchInput.dismissDropDown();
	            		}
	                	
	                	dialog.dismiss();
	                }
	            });
		builder.show();

    }
	
	/**
	 * Wires the three ways the field drives mSS: text edits request suggestions, a picked
	 * suggestion searches, and the IME action or Enter key searches.
	 */
	private void setup_search_input() {
		mSearchInput = (MyAutoCompleteTextView) this.findViewById(R.id.search_input);
		mSearchInput.addTextChangedListener(new TextWatcher() {	      
	        public void afterTextChanged(Editable s) {
	        }
	        
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	
	        	//檢查IME正在組字中, 需要略過composing的字,
	        	//只以已確定的字查詢suggestion
    			Spannable span = mSearchInput.getText(); 
    			int composing_start = BaseInputConnection.getComposingSpanStart(span);
    			int composing_end = BaseInputConnection.getComposingSpanEnd(span);
    			String query;
    			// getComposingSpanStart/End return -1 when nothing is being composed. For text
    			// "abcXY" with "XY" composing (span 3 to 5), query is "abc" plus the empty tail
    			// after 5, giving "abc".
    			if(composing_start != -1 && composing_end != -1) {
    				query = s.subSequence(0, composing_start).toString()+
    						s.subSequence(composing_end, s.length()).toString();
    			}
    			else {
    				query = s.toString();
    			}
	        	
    			// Composing-only edits leave the confirmed text unchanged, so they are dropped
    			// here.
    			if(query.compareTo(mOldQuery)!=0) {
        			Debug.d(TAG, "onTextChanged query="+query);
        			mSS.suggestion(query);
        			mOldQuery = query;
    			}
    		}
	    }); 
		
		mSearchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	        	// A picked suggestion is searched without the empty-text check used by the other
	        	// triggers.
	        	String q = parent.getItemAtPosition(pos).toString();
	        	mSS.search(mNitID, mBatID, q, mOrder);
	        }
	    });
		
		mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Search and Done IME actions arrive with a possibly null event, which is why
	            // event is null-checked before reading a hardware Enter key-down. Returning true
	            // consumes the action even when the field is empty and no search is sent.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
	            	actionId == EditorInfo.IME_ACTION_DONE ||
	                event != null &&
	                event.getAction() == KeyEvent.ACTION_DOWN &&
	                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	            	String q = v.getText().toString();
		    		if(q.length() > 0) {		
		    			mSS.search(mNitID, mBatID, q, mOrder);
		    			mSearchInput.dismissDropDown();
		    		}
	                handled = true;
	            }
	            return handled;
	        }
	    });
	}
	
	public void onSearchBtnClicked(View v) {
		String q = mSearchInput.getText().toString();
		// An empty field does nothing; after a search the suggestion dropdown is closed.
		if(q.length() > 0) {		
			mSS.search(mNitID, mBatID, q, mOrder);
			mSearchInput.dismissDropDown();
		}
	}
	
	private void setupView() {
        // setup_search_input looks the field up by id, so it must come after setContentView;
        // mInflater must be set before thisAdapter.getView runs.
        setContentView(R.layout.activity_search);
        super.onFinishSetContentView();
		
        setupAd(AD_SEARCH);
        setup_search_input();
 
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListView = (ListView)findViewById(R.id.listView);
        
        //processing when listView do scrolling 
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        	@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {   	
        		// Hides the keyboard as soon as the user starts dragging the result list.
        		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
        			hideKeyboard();
        		}
            }
        });
       
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		//return if empty
        		if(mListView.getAdapter().getCount()==0) return;
        		
        		Debug.d(TAG, "show channel action on =" + position);   	
        		SearchProgram program = (SearchProgram)mListView.getItemAtPosition(position);
        		// isCurrent decides the extras. A current program sends isCurrent, channel number
        		// and channel types. An upcoming one sends end time and event id instead. Both
        		// send start time as epoch seconds.
        		formatedTime ft = formatTime(program.starttime, program.endtime); 
        		
        		if(ft.isCurrent == true) {
        			Intent intent = new Intent(SearchActivity.this, EPGDialog.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCurrent", true);
                    bundle.putString("channelnumber", String.valueOf(program.channelnumber));
                    bundle.putString("serviceid", String.valueOf(program.serviceid));
                    bundle.putString("programname", program.programname);
                    bundle.putString("starttime", ft.db_style_starttime);
                    bundle.putString("programrating", program.programrating);
                    bundle.putStringArray("channeltype", program.channelType.toArray(new String[0]));
        			
        			intent.putExtras(bundle);
                    startActivity(intent);
        		}
        		else {
        			Intent intent = new Intent(SearchActivity.this, EPGDialog.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceid", String.valueOf(program.serviceid));
                    bundle.putString("programname", program.programname);
                    bundle.putString("starttime", ft.db_style_starttime);
                    bundle.putString("endtime", ft.db_style_endtime);
                    bundle.putString("eventid", program.eventid);
                    bundle.putString("programrating", program.programrating);
        			
        			intent.putExtras(bundle);
                    startActivity(intent);   			
        		}
        	}
        });

	}
	
	/**
	 * Draws result rows over mPrograms, reusing convertView and the ViewHolder kept in its tag.
	 */
	class thisAdapter extends ArrayAdapter<SearchProgram> {
		public thisAdapter(Context context, int resource, int textViewResourceId, List<SearchProgram> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchProgram program = getItem(position);

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_search_program_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			
			// formatTime runs on each bind, so the "now playing" suffix reflects the clock when
			// the row is drawn, not when results arrived.
			formatedTime ft = formatTime(program.starttime, program.endtime);
			TextView programname;
			if(ft.isCurrent == true) {
				programname = viewHolder.getProgramname();
				programname.setText(program.programname + "("+getString(R.string.nowplaying)+")");
			}
			else {
				programname = viewHolder.getProgramname();
				programname.setText(program.programname);
			}
			
			
			TextView channelinfo = viewHolder.getChannelinfo();
			channelinfo.setText(program.channelnumber + " " + program.channelname);
			
			TextView timeinfo = viewHolder.getTimeinfo();
			timeinfo.setText(ft.time);
			
			
			return convertView;
		}

		/**
		 * Looks each TextView up on first use and caches it, so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			private View mRow;
			private TextView programname = null;
			private TextView channelinfo = null;
			private TextView timeinfo = null;
			
			public ViewHolder(View row) {
				mRow = row;
			}
			public TextView getTimeinfo() {
				if (null == timeinfo) {
					timeinfo = (TextView) mRow.findViewById(R.id.timeinfo);
				}
				return timeinfo;
			}
			public TextView getChannelinfo() {
				if (null == channelinfo) {
					channelinfo = (TextView) mRow.findViewById(R.id.channelinfo);
				}
				return channelinfo;
			}
			public TextView getProgramname() {
				if (null == programname) {
					programname = (TextView) mRow.findViewById(R.id.programname);
				}
				return programname;
			}
		}	
	}

	private void setupListView() {		
		// textViewResourceId points at the programname view, but getView fills every field itself.
		mAdapter = new thisAdapter(this, R.layout.list_search_program_item, R.id.programname, mPrograms);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Result of formatTime: the display range, whether the current time falls inside it, and start
	 * and end as epoch-second strings. The strings stay null when parsing fails.
	 */
	public class formatedTime {
		String time;
		boolean isCurrent;
		String db_style_starttime;
		String db_style_endtime;
	}
	
	/**
	 * Parses yyyyMMddHHmmss in GMT+8. A start ending "203000" and an end ending "213000" give the
	 * start date, then "20:30~21:30". Epoch values drop milliseconds by integer division, so 1500
	 * ms becomes "1".
	 */
	private formatedTime formatTime(String starttime, String endtime) {
		Date m_startDate = null;
		Date m_endDate = null;
		formatedTime ret = new formatedTime();
		
		SimpleDateFormat fromF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
		fromF.setTimeZone(TimeZone.getTimeZone("GMT+8"));// Asia/Taipei
		
		SimpleDateFormat toF = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
		toF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat toF2 = new SimpleDateFormat("HH:mm", Locale.TAIWAN);
		toF2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		try {
			m_startDate = fromF.parse(starttime);
			m_endDate = fromF.parse(endtime);
			
			ret.time = toF.format(m_startDate) + "~" + toF2.format(m_endDate);
			ret.db_style_starttime = String.valueOf(m_startDate.getTime()/1000);
			ret.db_style_endtime = String.valueOf(m_endDate.getTime()/1000);
		} catch (ParseException e) {
			Debug.e(TAG, "Exception", e);
		}
		
		Date cur = new Date();
		// Uses a half-open range: true at the exact start instant, false at the end instant, and
		// false when either string failed to parse.
		if(m_startDate!=null && m_endDate!=null && cur.compareTo(m_startDate)>=0 && cur.compareTo(m_endDate)<0) {
			ret.isCurrent = true;
		}
		else {
			ret.isCurrent = false;
		}
		
		return ret;
	}
	
    public void Alert(String title, String value, final boolean finish)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only OK closes it; when finish is true the activity closes after the
        // dialog is cancelled.
        builder.setTitle(title).setMessage(value)
                .setCancelable(false)
                
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                            		if(finish) finish();
                        }
                });
        builder.show();
    }
    
    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Uses the search field's window token, so it works whichever view has focus.
    	imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    	
    	Debug.d(TAG, "onConfigurationChanged");
	}
}
