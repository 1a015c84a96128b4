/*
 * Shows the personal video recorder lists for one smart card and lets the user play or delete
 * entries. Tapping the recorded or reserved category sends a list request through mRPVRS. The
 * reply comes back in rpvrCallback, which groups series entries into folder items, sorts them,
 * marks entries already waiting for deletion from PVRDBHelper, and builds the list screen.
 * Navigation keeps a depth in level (category, items, folder contents) plus shared fields
 * category, PVRlist, smartcard, editMode and uploadTime, which the adapter and its delete handler
 * read. Deletion goes through the remote server when isRPVR is set and through the set-top box
 * client otherwise.
 */
package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.common.GaUtils;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.remoteplayer.MediaItem;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBClient;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.SmartRCUClientCommand;
import com.fenrotix.smartrculibrary.smartrcu.server.RPVRServer;
import com.fenrotix.smartrculibrary.smartrcu.server.RPVRServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.BaseResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.RecordedListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.ReservedListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RecordedData;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData;
import com.fenrotix.smartrculibrary.smartrcu.struct.STB;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class PVRActivity extends ConnectSTBActivity {
    private static final String TAG = "PVRActivity";
    
    /**
     * Category indices double as row positions on the category screen and as indices into
     * pvr_category and pvr_category_s, so their values must match the order in which
     * setupCategoryView fills those arrays.
     */
    private static final int CAT_RECORDED = 0;
	private static final int CAT_RESERVED = 1;
	
	/**
	 * Values held by level: 0 shows the two categories, 1 shows the folders and single entries of
	 * one category, 2 shows the entries inside one series folder.
	 */
	private static final int LEVEL_0_Category = 0;
	private static final int LEVEL_1_Items = 1;
	private static final int LEVEL_2_SubItems = 2;
	
	private LayoutInflater mInflater;
	private RMS rms;
	private STBClient stbClient = null;
    /**
     * True once the screen works through the remote server instead of a direct box connection; it
     * picks the level 0 title and page code and the route each deletion takes.
     */
    private boolean isRPVR = false;
    private RPVRServer mRPVRS = null;
	
	/**
	 * Raised by the list callbacks and by opening a folder, lowered by onBackPressed, reset in
	 * onStart; setupItemsView branches on it, so it must be updated before that call.
	 */
	private int level = 0;
	private TextView busy_text;
	/**
	 * Smart card id sent with every list and delete request and stored with each confirming row;
	 * filled in onConnected or, in remote mode, from getIDInfo.
	 */
	private String smartcard = "";
	private ListView lv;
	/**
	 * Top-level list built from the latest list reply; going back from a folder rebuilds level 1
	 * from it.
	 */
	private Vector<PVRItem> PVRlist = null;
	/**
	 * While true, row taps are ignored and rows not yet confirming show a delete button;
	 * setupItemsView clears it on every rebuild.
	 */
	private boolean editMode = false;
	/**
	 * Recreated for each non-empty item screen; the edit toggle and the phone playlist builder
	 * read the rows of the current adapter.
	 */
	private thisAdapter listAdapter = null;
	/**
	 * Set by each list response. It is written with every confirming row and compared against on
	 * later loads.
	 */
	private long uploadTime = 0;
	
	private String level_0_title;
	/**
	 * Position tapped on the category screen; it decides whether PVRItem.data is cast to
	 * RecordedData or ReservedData throughout this class.
	 */
	private int category;
	/**
	 * Long category names title the level 1 screen; the short forms in pvr_category_s label the
	 * left button at level 2.
	 */
	private String[] pvr_category;
	private String[] pvr_category_s;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Debug.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Kept for thisAdapter.getView, which inflates row layouts with it.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The server client is built before any list request can be sent; all its replies come
		// back through rpvrCallback.
		setupRPVRServer();
		rms = ((RCUApplication)getApplication()).rms();
	}

	@Override
	public void onStart()
	{
		Debug.d(TAG, "onStart");
		level = LEVEL_0_Category;
	    // The title is captured only once, so later rebuilds, including the remote-mode title
	    // change, have a level 0 title to restore.
	    if (level_0_title == null)
	        level_0_title = (String) getTitle();
	    // The action-bar views may not exist yet at this point, so each is checked for null before
	    // use.
	    if (tvCenter != null)
	        tvCenter.setText(level_0_title);
        if (tvLeft != null)
            tvLeft.setVisibility(View.INVISIBLE);
        if (tvRight != null)
            tvRight.setVisibility(View.INVISIBLE);

		super.onStart();
	}
	
	/**
	 * Direct-connection path: leaves remote mode, takes the box client used for playback and
	 * deletion, shows the categories, then reads the selected box's smart card; without one the
	 * activity closes, since every later request needs it.
	 */
	@Override
	public void onConnected()
	{
		isRPVR=false;
		stbClient = mConnectUtil.getSTBClient();
		setupCategoryView();
		
		STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
		smartcard = stbMan.mSelectedSTB.mSmartCard;
		if (smartcard == null || smartcard.isEmpty()) {
			Toast.makeText(PVRActivity.this, "Can't get smartcard", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

    /**
     * Back walks one level up. From level 2 the decrement leaves level at 1 before PVRlist is
     * shown again, so the level 1 titles and page code are used.
     */
    @Override
	public void onBackPressed() {
		Debug.d(TAG, "onBackPressed");
		if(level == LEVEL_0_Category) {
			//return view to parent.
			Debug.d(TAG, "from LEVEL_0_Category");
			super.onBackPressed();
		}
		else if(level == LEVEL_1_Items) {
			Debug.d(TAG, "from LEVEL_1_Items");
			level--;
			setupCategoryView();
		}
		else if(level == LEVEL_2_SubItems) {
			//return view to "Series-items" List.						
			Debug.d(TAG, "from LEVEL_1_Items");
			level--;
			setupItemsView(PVRlist);
		}
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		Debug.d(TAG, "onCreateActionBar");
		leftMenuSetSelected(LeftMenu.ITEM_PVR);
	}
	
	@Override
	public void onClickNavigateLeft(View v)
	{	
		// The left button is the back control at levels 1 and 2, so it shares the back handling.
		onBackPressed();
	}

	/**
	 * The right button toggles edit mode by its label: the edit label enters edit mode, any other
	 * label (the done label) leaves it.
	 */
	@Override
	public void onClickNavigateRight(View v)
	{	
		String wording = (String) tvRight.getText();
		if (wording.equals(getString(R.string.edit)))
		{
		    //set to edit mode...
		    TextView empty_text = (TextView) findViewById(R.id.empty_text);
		    // Edit mode starts only when the list has rows; setupItemsView shows the empty text
		    // exactly when the list it got was empty.
		    if(empty_text.getVisibility() != View.VISIBLE) {
	            editMode = true;
	            lv.setClickable(true);
	            listAdapter.notifyDataSetChanged();
	            tvLeft.setVisibility(View.INVISIBLE);
	            tvRight.setVisibility(View.VISIBLE);
	            tvRight.setText(getString(R.string.done));
	            if (category == CAT_RESERVED) {
	                rms.changePage("9-8");
	            } else {
	                rms.changePage("9-9");
	            }
		    }
		} else {
		    //set to no edit mode...
		    editMode = false;
		    // Leaving edit mode redraws the rows so delete buttons hide, and restores the left
		    // label and page code for the current level the same way setupItemsView does.
		    listAdapter.notifyDataSetChanged();
			tvLeft.setVisibility(View.VISIBLE);
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText(getString(R.string.edit));
			if (level == LEVEL_1_Items) {
			    tvLeft.setText(getString(R.string.back));
			    if (category == CAT_RESERVED) {
                    rms.changePage("9-4");
                } else {
                    rms.changePage("9-6");
                }			    
			} else if (level == LEVEL_2_SubItems) {
			    tvLeft.setText(pvr_category_s[category]);
                if (category == CAT_RESERVED) {
                    rms.changePage("9-5");
                } else {
                    rms.changePage("9-7");
                }
			}
		}
	}	

	/**
	 * Rebuilds the level 0 screen from its layout each time, giving fresh views and adapter;
	 * called after connecting, when returning from level 1, and when switching to remote mode.
	 */
	private void setupCategoryView() {
		setContentView(R.layout.activity_pvr);
		onFinishSetContentView();
		
		// In remote mode the remote title replaces level_0_title and stays there for later returns
		// to this screen.
		if (isRPVR)
		{
			level_0_title = getString(R.string.title_activity_rpvr);
			rms.changePage("9-3");
		}
		else
		{
		    rms.changePage("9-2");
		}
		
		tvCenter.setText(level_0_title);
		tvLeft.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.INVISIBLE);
		setupAd(AD_PVR);

		lv = (ListView)findViewById(R.id.listView);
		// Both arrays are filled by CAT_ index, so a tapped row position equals the category
		// constant.
		pvr_category = new String[2];
		pvr_category[CAT_RECORDED] = getString(R.string.pvr_cat_recorded);
		pvr_category[CAT_RESERVED] = getString(R.string.pvr_cat_reserved);
		pvr_category_s = new String[2];
		pvr_category_s[CAT_RECORDED] = getString(R.string.pvr_cat_recorded_s);
        pvr_category_s[CAT_RESERVED] = getString(R.string.pvr_cat_reserved_s);

		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.list_pvr_item_category, pvr_category);
		lv.setAdapter(adapter);
		
		// A category tap swaps in the busy layout and sends the matching list request; the item
		// screen is built later by rpvrCallback when the reply arrives, and that callback also
		// raises level to 1.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				category = position;
				if (category == CAT_RECORDED) {
					//go to show recorded-items in each series
					setContentView(R.layout.busy);
					busy_text = (TextView)findViewById(R.id.busy_text);
					busy_text.setText(getString(R.string.server_connecting));
					mRPVRS.sd_getRecordedList(smartcard);
				}
				else if (category == CAT_RESERVED) {
					//go to show reserved-items in each series
					setContentView(R.layout.busy);
					busy_text = (TextView)findViewById(R.id.busy_text);
					busy_text.setText(getString(R.string.server_connecting));
					mRPVRS.sd_getReserveList(smartcard);
				}
			}
		});
	}

	/**
	 * Builds the level 1 or level 2 screen for the given list and leaves edit mode; callers pass
	 * PVRlist from the callbacks and from back navigation, or a folder's sub-list when a folder is
	 * opened.
	 */
	private void setupItemsView(Vector<PVRItem> list)
	{
	    editMode = false;
		setContentView(R.layout.activity_pvr);
		onFinishSetContentView();
		
		if (level == LEVEL_1_Items) {
		    String postfix = "";
		    if (isRPVR)
		        postfix = getString(R.string.rpvr_postfix);
			tvCenter.setText(pvr_category[category]+postfix);
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setText(getString(R.string.back));
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText(getString(R.string.edit));

            if (category == CAT_RESERVED) {
                rms.changePage("9-4");
            } else {
                rms.changePage("9-6");
            }
        } else if (level == LEVEL_2_SubItems) {
			tvCenter.setText("");
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setText(pvr_category_s[category]);

			// Inside a reserved folder the edit button is hidden, so level 2 offers deletion only
			// for recorded entries.
			if (category == CAT_RESERVED) {
				tvRight.setVisibility(View.INVISIBLE);
			} else {
				tvRight.setVisibility(View.VISIBLE);
				tvRight.setText(getString(R.string.edit));
			}
			
			if (category == CAT_RESERVED) {
                rms.changePage("9-5");
            } else {
                rms.changePage("9-7");
            }
		}
		
		setupAd(AD_PVR);

        lv = (ListView) findViewById(R.id.listView);

        // For an empty list the message depends on the category and the list view is hidden; no
        // adapter or click listener is set in that case.
        if (list.size() == 0) {
            TextView tv = (TextView) findViewById(R.id.empty_text);
            tv.setVisibility(View.VISIBLE);
            if (category == CAT_RECORDED) {
                tv.setText(R.string.pvr_empty_list);
            } else {
                tv.setText(R.string.empty_list);
            }
            lv.setVisibility(View.INVISIBLE);
        } else {
            TextView tv = (TextView) findViewById(R.id.empty_text);
            tv.setVisibility(View.INVISIBLE);
            lv.setVisibility(View.VISIBLE);
            listAdapter = null;
            // The adapter wraps the given vector itself, so the PVRItem objects are shared with
            // PVRlist and flag changes from deletions survive going back and forth between levels.
            listAdapter = new thisAdapter(this, R.layout.list_pvr_item, R.id.name,
                    list);
            lv.setAdapter(listAdapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        final int position, long id) {
                    if (editMode) {
                        return;
                    }
                    // Folder rows go one level deeper; single recorded rows open the play dialog
                    // when a box client exists. Single reserved rows do nothing on tap, since only
                    // CAT_RECORDED is handled.
                    final PVRItem item = (PVRItem) lv.getItemAtPosition(position);
                    if (item.isSeriesItem) {
                        // go to show items in each series
                        level++;
                        setupItemsView(item.list);
                    } else {           
                        if (stbClient != null) {
                            if (category == CAT_RECORDED && !item.isSeriesItem) {
                                // Failed recordings are labelled in getView and ignored when
                                // tapped.
                                if (((RecordedData)item.data).isFailed) {
                                    // recording failed, nothing to play
                                } else {
                                    final RecordedData data = (RecordedData) item.data;
                                    final String recordid = "" + data.Id;
                                    final STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
                                    SmartDevice sd = ((RCUApplication)getApplication()).connectUtil().sd();
                                    final boolean supportHD;
                                    // HD playback on the phone counts as supported only when both
                                    // the selected box and this device report HD support; an HD
                                    // recording without it gets the alternate option list.
                                    if (stbMan.mSelectedSTB != null && stbMan.mSelectedSTB.isSupportHD() && sd != null && sd.mSupportHD) {
                                        supportHD = true;
                                    } else {
                                        supportHD = false;
                                    }
                                    String[] methods;
                                    if (data.isHD && !supportHD) {
                                        methods = getResources().getStringArray(R.array.pvr_recorded_methods_2);
                                    } else {
                                        methods = getResources().getStringArray(R.array.pvr_recorded_methods);
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PVRActivity.this);
                                    builder.setCancelable(true)
                                            .setItems(methods, new DialogInterface.OnClickListener() { 
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    switch (which) {                 
                                                        case 0: //電視上播放
                                                        {
                                                            // Option 0 asks the box to play the recording by its
                                                            // id, then opens the tablet remote screen or, on
                                                            // phones, the remote screen with a "page" extra.
                                                            stbClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PVR_PLAYRECORD, recordid);
                                                            GaUtils.reportEvent("PVR收視", "電視上播放", null, 0L);
                                                            if (bTablet) {
                                                                Intent intent = new Intent(PVRActivity.this, RCUActivity_HD.class);
                                                                startActivity(intent);
                                                            } else {
                                                                Intent intent = new Intent(PVRActivity.this, RCUActivity.class);
                                                                intent.putExtra("page", 2);
                                                                startActivity(intent);
                                                            }
                                                            break;
                                                        }
                                                        case 1: //手機上播放
                                                        {
                                                            if (data.isHD && !supportHD) {
                                                                // device cannot play HD recordings
                                                            } else {
                                                                GaUtils.reportEvent("PVR收視", "手機上播放", null, 0L);
                                                                ArrayList<MediaItem> m_vMediaItem = new ArrayList<MediaItem>();
                                                                Bundle boundle = new Bundle();
                                                                // Inside a folder every non-failed row becomes part
                                                                // of the playlist and the tapped row's index is
                                                                // shifted past skipped rows. Example: row 0 failed,
                                                                // rows 1 and 2 fine, row 2 tapped; after row 2 is
                                                                // added the playlist holds 2 items, so "position" is
                                                                // 1.
                                                                if (level == LEVEL_2_SubItems) {
                                                                    for (int i = 0; i < listAdapter.getCount(); i++) {
                                                                        RecordedData data = (RecordedData)listAdapter.getItem(i).data;
                                                                        if (data != null && !data.isFailed) {
                                                                            MediaItem info = new MediaItem(data.Names, "" + data.Id, data.ParentalRating, 4, data.Duration, data.ServiceId, data.RecordingStartTime);
                                                                            Debug.d(TAG, "strTitle[" + data.Names + "], RecordId["+ data.Id +"], ParentalRating["+ data.ParentalRating +"], m_nMediaType[4], nDuration["+ data.Duration +"]");
                                                                            m_vMediaItem.add(info);
                                                                            if (i == position) {
                                                                                Debug.d(TAG, "play form position="+(m_vMediaItem.size()-1));
                                                                                boundle.putInt("position", m_vMediaItem.size()-1);
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    MediaItem info = new MediaItem(data.Names, "" + data.Id, data.ParentalRating, 4, data.Duration, data.ServiceId, data.RecordingStartTime);
                                                                    Debug.d(TAG, "strTitle[" + data.Names + "], RecordId["+ data.Id +"], ParentalRating["+ data.ParentalRating +"], m_nMediaType[4], nDuration["+ data.Duration +"]");
                                                                    m_vMediaItem.add(info);
                                                                    boundle.putInt("position", 0);
                                                                } 
                                                                Intent it = new Intent(PVRActivity.this, PVRVideoPlayerActivity.class);
                                                                // The player gets the playlist, smart card and the
                                                                // tapped recording's HD flag; its result code
                                                                // Consts.PLAY_PVR has no case in onActivityResult
                                                                // here.
                                                                boundle.putParcelableArrayList("media", m_vMediaItem);   
                                                                boundle.putString("smartcard", smartcard);
                                                                boundle.putBoolean("hd", data.isHD);
                                                                it.putExtras(boundle);                  
                                                                startActivityForResult(it, Consts.PLAY_PVR);
                                                            }
                                                            break;
                                                        }
                                                    }  
                                                }
                                            })        
                                            .show();                            
                                }
                            }
                        }
                    }
                    Debug.d(TAG, position+" clicked");
                } 
            });
        }
    }

    /**
     * Sets isConfirming on the given list's items from rows PVRDBHelper stored when deletions were
     * sent. It runs after sortingList on each list load and needs uploadTime already set from the
     * same reply.
     */
    private void checkConfirming(Vector<PVRItem> list) {
        PVRDBHelper pvrDB = new PVRDBHelper(this);
        if (!pvrDB.OpenDB()) {
            Debug.d(TAG, "PVRDBHelper init fail");
            return;
        }            
        // With no rows for this card nothing can match, so every flag keeps its default false.
        if (pvrDB.sizeOfConfirming(smartcard) == 0) {
            pvrDB.close();
            return;
        }
        // The current reply's upload time is passed to deleteConfirmingExpiredItems before any
        // matching.
        pvrDB.deleteConfirmingExpiredItems(uploadTime);
        if (category == CAT_RECORDED) {    
            for (PVRItem item : list) {
                if (item.isSeriesItem) {
                    // A folder is flagged only when every episode matched; one unmatched episode
                    // leaves the folder unflagged so its delete button can still show.
                    Boolean allSubItemIsConfirming = true;
                    for (PVRItem subItem : item.list) {  
                        // The match key is card, category, service id, start time and upload time,
                        // the same values the delete handler passes to writeConfirmingTable.
                        subItem.isConfirming = pvrDB.checkConfirming(smartcard, category, ((RecordedData)subItem.data).ServiceId, ((RecordedData)subItem.data).RecordingStartTime, uploadTime);
                        if (!subItem.isConfirming) {
                            allSubItemIsConfirming = false;
                        }
                    }
                    if (allSubItemIsConfirming) {
                        item.isConfirming = true;
                    }
                } else {
                    item.isConfirming = pvrDB.checkConfirming(smartcard, category, ((RecordedData)item.data).ServiceId, ((RecordedData)item.data).RecordingStartTime, uploadTime);
                }
            }
        } else if (category == CAT_RESERVED) {
            for (PVRItem item : list) {
                if (item.isSeriesItem) {
                    Boolean allSubItemIsConfirming = true;
                    for (PVRItem subItem : item.list) {  
                        subItem.isConfirming = pvrDB.checkConfirming(smartcard, category, ((ReservedData)subItem.data).ServiceId, ((ReservedData)subItem.data).startTime, uploadTime);
                        if (!subItem.isConfirming) {
                            allSubItemIsConfirming = false;
                        }
                    }
                    if (allSubItemIsConfirming) {
                        item.isConfirming = true;
                    }
                } else {
                    item.isConfirming = pvrDB.checkConfirming(smartcard, category, ((ReservedData)item.data).ServiceId, ((ReservedData)item.data).startTime, uploadTime);
                }
            }
        }
        pvrDB.close();
    }
    
    // 系列依集數排序；清單中系列在前，其餘依播放時間由新到舊排序
    private void sortingList(Vector<PVRItem> list) {
        for (PVRItem item : list) {  
            if (item.isSeriesItem) {
                // Episodes inside a folder sort ascending by episode key; with keys 3 and 1 the
                // comparison gives 3 - 1 = 2, so key 1 comes first.
                Collections.sort(item.list, new Comparator<PVRItem>() {
                    public int compare(PVRItem v1, PVRItem v2) {                
                        int ret;
                        if (category == CAT_RECORDED) {   
                            ret = ((RecordedData)v1.data).EpisodeKey - ((RecordedData)v2.data).EpisodeKey;
                        } else if (category == CAT_RESERVED) {
                            ret = ((ReservedData)v1.data).episodeKey - ((ReservedData)v2.data).episodeKey;
                        } else {
                            ret = 0;
                        }
                        return ret;
                    }
                });
            } 
        }
        
        // Collections.sort is stable, so folders, which compare equal, keep the order in which
        // their series first appeared in the reply; folders always precede single entries.
        Collections.sort(list, new Comparator<PVRItem>() {
            public int compare(PVRItem v1, PVRItem v2) {
                if (v1.isSeriesItem && !v2.isSeriesItem) {
                    return -1;
                } else if (!v1.isSeriesItem && v2.isSeriesItem) {
                    return 1;
                } else if (v1.isSeriesItem && v2.isSeriesItem) {
                    return 0;
                } else if (!v1.isSeriesItem && !v2.isSeriesItem) {
                    long ts = 0;
                    if (category == CAT_RECORDED) {
                        // Singles sort newest first: with v1 starting at 1000 and v2 at 2000, ts
                        // is 1000, the result is 1 and v1 goes after v2. Returning the sign keeps
                        // the long difference from being narrowed to int.
                        ts = ((RecordedData)v2.data).RecordingStartTime - ((RecordedData)v1.data).RecordingStartTime;      
                    } else if (category == CAT_RESERVED) {
                        ts = ((ReservedData)v2.data).startTime - ((ReservedData)v1.data).startTime;
                    }
                    
                    if (ts > 0) {
                        return 1;
                    } else if (ts < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
                return 0;
            }
        });
    }

	@Override
    public void onStop()
	{
		Debug.d(TAG, "onStop1");
		if(mRPVRS != null)
		{
		    // Any outstanding server request is asked to cancel when the screen stops, before a
		    // reply could rebuild a hidden screen.
		    mRPVRS.cancelLastRequest();
		}

		Debug.d(TAG, "onStop2");
		super.onStop();
		Debug.d(TAG, "onStop3");
	}
	
	private void setupRPVRServer()
	{
		SmartDevice sd =((RCUApplication)getApplication()).connectUtil().sd();
		// The server client is bound to the device id and hash of the app's smart device, so that
		// device must already be known in onCreate.
		mRPVRS = new RPVRServer(this, new rpvrCallback(), sd.mDeviceID, sd.mHash);
	}
	
    @Override
	public void onCheckPVRisOff()
	{
		// The message cannot be dismissed by tapping outside it; its only button closes the
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.pvr_no_perm))
			   .setCancelable(false)
			   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			   {
			       public void onClick(DialogInterface dialog, int id)
			       {
			           dialog.cancel();
			           finish();
			       }
			   })
			   .show();
		rms.changePage("9-1");
	}
	
	@Override
    public void onConnectFailed(String reason, boolean isFinish)
    {
	    Debug.d(TAG, "onConnectFailed reason=" + reason);
	    // The remote fallback is offered only when not already in remote mode; in remote mode a
	    // failure is only logged.
	    if (!isRPVR) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.EPGDialog_conntected_fail))
	               .setCancelable(false)
	               .setPositiveButton(R.string.EPGDialog_conntected_fail_RPVR, new DialogInterface.OnClickListener()
	               {
	                   public void onClick(DialogInterface dialog, int id)
	                   {       
	                       STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
	                       STB stb = stbMan.getIDInfo();
	                       // Without stored id info the login screen runs; its result arrives in
	                       // onActivityResult under Consts.RPVR_LOGIN, which repeats the switch to
	                       // remote mode.
	                       if (stb == null) {
	                           Intent intent = new Intent(PVRActivity.this, IDLoginActivity.class);
	                           startActivityForResult(intent, Consts.RPVR_LOGIN);
	                       } else {
	                           isRPVR = true;
	                           // The category screen is built before smartcard is replaced; list
	                           // requests go out only when a category is tapped, by which point
	                           // the card is set.
	                           setupCategoryView();
	                           smartcard = stb.mSmartCard;
	                           if (smartcard == null || smartcard.isEmpty()) {
	                               Toast.makeText(PVRActivity.this, "Can't get smartcard", Toast.LENGTH_LONG).show();
	                               finish();
	                           }
	                       }
	                       dialog.cancel();
	                   }
	               })
	               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id)
	                   {
	                       dialog.cancel();
	                       finish();
	                   }
	               })
	               .show();
	    }
    }
	
	/**
	 * Single-button message used for list and delete failures; with finish set, pressing the
	 * button also closes the activity.
	 */
	public void Alert(String value, final boolean finish)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(value)
			   .setCancelable(false)
			   .setNegativeButton("OK", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id)
	               {
					   dialog.cancel();
					   if(finish)
					   {
						   finish();
					   }
				   }
			   })
			   .show();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.d(TAG, "onActivityResult:" + requestCode + " resultCode:" + resultCode);       
        switch (requestCode) {
            case Consts.RPVR_LOGIN:
                // Only a successful remote login is handled: it enters remote mode and takes the
                // smart card from getIDInfo, closing the activity if none is stored.
                if (resultCode == Consts.RESULT_RPVR_LOGIN_SUCCESS) {
                    Debug.d(TAG, "RPVRActivity onActivityResult RESULT_OK");
                    isRPVR = true;
                    setupCategoryView();
                    STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
                    STB stb = stbMan.getIDInfo();
                    if (stb == null) {
                        Toast.makeText(PVRActivity.this, "Can't get smartcard", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        smartcard = stb.mSmartCard;
                    }
                }
            break;
        }
    }
	
	/**
	 * Formats a millisecond time as yyyyMMddHHmm in fixed GMT+8 regardless of the device's zone;
	 * an instant at 23:30 UTC comes out as 07:30 of the next day.
	 */
	private String longTimeToRPVRStringTime(long ltime) {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.TAIWAN);         
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date(ltime));
    }

	/**
	 * Draws PVRItem rows and holds the delete handler. It reads editMode, category, smartcard and
	 * uploadTime from the activity, so notifyDataSetChanged must follow changes to them.
	 */
	class thisAdapter extends ArrayAdapter<PVRItem>
	{
		public thisAdapter(Context context, int resource,
				int textViewResourceId, List<PVRItem> objects)
		{
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled: a new row gets a ViewHolder stored as its tag, a reused row hands
			// its holder back.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_pvr_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final PVRItem item = getItem(position);
			// The failed suffix applies only to single recorded entries; folders and reserved
			// entries have no isFailed to read.
			if (category == CAT_RECORDED && !item.isSeriesItem && ((RecordedData)item.data).isFailed) {
			    TextView name = holder.getName();
                name.setText(item.Names + "(" + getString(R.string.record_failed) + ")");
			} else {
			    TextView name = holder.getName();
	            name.setText(item.Names);
			}
			if (item.isSeriesItem) {
				holder.getFolder().setVisibility(View.VISIBLE);
			} else {
				holder.getFolder().setVisibility(View.INVISIBLE);
			}
			
			TextView delete_btn = holder.getDelBtn();
			TextView confirming_tag = holder.getConfirmingTag();	
			if (item.isConfirming) {
			    confirming_tag.setVisibility(View.VISIBLE);
			} else {
			    confirming_tag.setVisibility(View.INVISIBLE);
			}
			
			if (editMode) {
				convertView.setClickable(true);
			} else {
				convertView.setClickable(false);
			}

			// The delete button shows only in edit mode and only for rows not yet confirming; the
			// handler sets the flag and redraws, so the button disappears once pressed.
			if (editMode && !item.isConfirming) {
				delete_btn.setVisibility(View.VISIBLE);
			} else {
				delete_btn.setVisibility(View.INVISIBLE);
			}

			// Marks the row (or each episode of a folder) as confirming, writes a confirming row
			// per entry with the current uploadTime so checkConfirming can match it on later
			// loads, then sends the removal through the remote server or the box client.
			delete_btn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        Debug.d(TAG, "Delete this item");
			        PVRDBHelper pvrDB = new PVRDBHelper(PVRActivity.this);
			        if (pvrDB.OpenDB() == false) {
			            Debug.d(TAG, "PVRDBHelper init fail");
			            return;
			        }
			        // The confirming table is prepared before the first write to it.
			        pvrDB.initConfirmingTable();
			        
			        if (category == CAT_RECORDED) {
		                if (item.isSeriesItem) {
		                    item.isConfirming = true;
		                    for (PVRItem subItem : item.list) {
		                        subItem.isConfirming = true;
		                        ((RecordedData)subItem.data).Description = "";
		                        pvrDB.writeConfirmingTable(smartcard, category, ((RecordedData)subItem.data).ServiceId, ((RecordedData)subItem.data).RecordingStartTime, uploadTime);
		                        if (isRPVR) {
		                            RecordedData data = (RecordedData)subItem.data;
		                            // Remote deletion is sent per episode with "0" as the fourth
		                            // argument, whereas a single recording sends "2"; the end time
		                            // is start plus Duration, read as milliseconds by the
		                            // formatter.
		                            mRPVRS.rec_del(
		                                    smartcard,
		                                    "" + data.ServiceId,
		                                    data.Names,
		                                    "0",
		                                    longTimeToRPVRStringTime(data.RecordingStartTime),
		                                    longTimeToRPVRStringTime(data.RecordingStartTime + data.Duration),
		                                    "0",
		                                    "1",
		                                    "1",
		                                    "" + data.Id
		                            );
		                        } else {
		                            if (stbClient != null) {
	                                    stbClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PVR_REMOVERECORD, (RecordedData)subItem.data);    
	                                }
		                        }
		                    }
		                } else {
		                    item.isConfirming = true;
		                    ((RecordedData)item.data).Description = "";
		                    pvrDB.writeConfirmingTable(smartcard, category, ((RecordedData)item.data).ServiceId, ((RecordedData)item.data).RecordingStartTime, uploadTime);
		                    if (isRPVR) {
		                        RecordedData data = (RecordedData)item.data;
		                        mRPVRS.rec_del(
		                                smartcard,
		                                "" + data.ServiceId,
		                                data.Names,
		                                "2",
		                                longTimeToRPVRStringTime(data.RecordingStartTime),
		                                longTimeToRPVRStringTime(data.RecordingStartTime + data.Duration),
		                                "0",
		                                "1",
		                                "1",
		                                ""+data.Id
		                        );
		                    } else {
		                        if (stbClient != null) {
                                    stbClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PVR_REMOVERECORD, (RecordedData)item.data);
                                }
		                    }
		                }
		            } else if (category == CAT_RESERVED) {
		                if (item.isSeriesItem) {
		                    item.isConfirming = true;
                            for (PVRItem subItem : item.list) {
                                subItem.isConfirming = true;
                                pvrDB.writeConfirmingTable(smartcard, category, ((ReservedData)subItem.data).ServiceId, ((ReservedData)subItem.data).startTime, uploadTime);
                                if (isRPVR) {
                                    ReservedData data = (ReservedData)subItem.data;
                                    // An empty event name is replaced by the episode name in the
                                    // stored data before sending, so the request always carries a
                                    // title.
                                    if (TextUtils.isEmpty(data.eventName))
                                        data.eventName = data.episodeName;
                                    String recType;
                                    // The record type string follows the reservation's own series
                                    // flag: "0" for series, "2" otherwise.
                                    if (data.isSeries)
                                        recType = "0";
                                    else
                                        recType = "2";
                                    mRPVRS.comm_del(
                                            smartcard,
                                            "" + data.ServiceId,
                                            data.eventName,
                                            recType,
                                            longTimeToRPVRStringTime(data.startTime),
                                            longTimeToRPVRStringTime(data.endTime),
                                            "0",
                                            "0",
                                            data.eventID
                                    );
                                } else {
                                    if (stbClient != null) {
                                        if (TextUtils.isEmpty(((ReservedData)subItem.data).eventName)) {
                                            ((ReservedData)subItem.data).eventName = ((ReservedData)subItem.data).episodeName;
                                        }
                                        stbClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION, (ReservedData)subItem.data);    
                                    }
                                }
                            }
		                } else {
		                    item.isConfirming = true;
		                    pvrDB.writeConfirmingTable(smartcard, category, ((ReservedData)item.data).ServiceId, ((ReservedData)item.data).startTime, uploadTime);
		                    if (isRPVR) {
                                ReservedData data = (ReservedData)item.data;
                                if (TextUtils.isEmpty(data.eventName))
                                    data.eventName = data.episodeName;
                                String recType;
                                if (data.isSeries)
                                    recType = "0";
                                else
                                    recType = "2";
                                mRPVRS.comm_del(
                                        smartcard,
                                        "" + data.ServiceId,
                                        data.eventName,
                                        recType,
                                        longTimeToRPVRStringTime(data.startTime),
                                        longTimeToRPVRStringTime(data.endTime),
                                        "0",
                                        "0",
                                        data.eventID
                                );
                            } else {
                                if (stbClient != null) {
                                    if (TextUtils.isEmpty(((ReservedData)item.data).eventName)) {
                                        ((ReservedData)item.data).eventName = ((ReservedData)item.data).episodeName;
                                    }
                                    stbClient.ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_REMOVERESERVATION, (ReservedData)item.data);    
                                }
                            }
		                }
		            } 
		            // The redraw shows the confirming tag and hides the delete button on every
		            // entry marked above.
		            pvrDB.close();
		            listAdapter.notifyDataSetChanged();
			    }
			});
			return convertView;
		}
	
		/**
		 * Looks each child view up on first use only and keeps it, so a recycled row does not
		 * search its layout again.
		 */
		private class ViewHolder
		{
			private View mRow;
			private ImageView folder = null;
			private TextView name = null;
			private TextView delete_btn = null;
			private TextView confirming_tag = null;
			
			public ViewHolder(View row)
			{
				mRow=row;
			}

			public ImageView getFolder()
			{
				if(folder == null)
				{
					folder = (ImageView)mRow.findViewById(R.id.img);
				}
				return folder;
			}
			
			public TextView getName()
			{
				if(name == null)
				{
					name = (TextView)mRow.findViewById(R.id.name);
				}
				return name;
			}
			
			public TextView getDelBtn()
			{
				if(delete_btn == null)
				{
					delete_btn = (TextView)mRow.findViewById(R.id.delete_btn);
				}
				return delete_btn;
			}
			
			public TextView getConfirmingTag()
	        {
	            if(confirming_tag == null)
	            {
	            	confirming_tag = (TextView)mRow.findViewById(R.id.confirming_tag);
	            }
	            return confirming_tag;
	        }
		}
	}
	
	/**
	 * Folder items carry the series key as Names and their episodes in list, with data left null;
	 * single items carry their RecordedData or ReservedData in data and no list.
	 */
	public class PVRItem
	{
		public String Names;
		public boolean isSeriesItem;
		public Object data;
		public Vector<PVRItem> list;
		/**
		 * Set when a deletion was sent from this screen or matched by checkConfirming; it hides
		 * the delete button and shows the confirming tag.
		 */
		public boolean isConfirming = false;
	}

	/**
	 * Receives the server's replies; the two list handlers build the item screen and the two
	 * delete handlers report the outcome.
	 */
	class rpvrCallback implements RPVRServerCallback
	{

		@Override
		public void sd_pvr_login_callback(String response)
		{
			
		}
		
		@Override
		public void sd_getRecordedList_callback(String response)
		{
			// A null or empty response, or one that cannot be parsed, is shown as a network failure
			// and closes the activity.
			if(response != null && !response.isEmpty()) {
			    RecordedListResponse res = RecordedListResponse.parse(response);
		        if (res == null) {
		            Debug.e(TAG, "IOException");
		            Alert(getString(R.string.network_connecting_fail), true);
		        } else if (res.isSuccess()) {	
			        // Series entries are grouped by series key. Example: reply A (series S), B
			        // (single), C (series S) gives PVRlist [folder S with A and C, B].
			        PVRlist = new Vector<PVRItem>();
			        // The upload time is stored before checkConfirming runs, since it is part of
			        // the match key and of rows written by later deletions.
			        uploadTime = res.response.uploadTime;
			        for (RecordedData data : res.response.items) {
					    if (data.isSeries) {
				            boolean inList = false;

			                for (PVRItem item : PVRlist) {
			                    // Only folder items are searched, by name equal to the series key,
			                    // so a single entry whose name happens to equal a series key is
			                    // never reused as a folder.
			                    if ( (item.Names != null) && item.Names.equals(data.SeriesKey) && item.isSeriesItem) {
			                        inList = true;
			                        Debug.d(TAG, "\tisSeries[" + data.isSeries + "] Names[" + data.Names + "] SeriesKey[" + data.SeriesKey + "] StartTime:" + data.RecordingStartTime);
			                        //有同一個Serise，長出Sub-Itmes 
			                        PVRItem subItem = new PVRItem();
			                        subItem.Names = data.Names;
			                        subItem.isSeriesItem = false;
			                        subItem.data = data;
			                        item.list.add(subItem);
			                        break;
			                    }
			                }
			                if (!inList) {
			                    Debug.d(TAG, "isSeries[" + data.isSeries + "] Names[" + data.Names + "] SeriesKey[" + data.SeriesKey + "] StartTime:" + data.RecordingStartTime);
			                    // 現在的"Series"沒有存在就在"UploadFolder"的顯示上，長出一個新的Series Items
			                    PVRItem item = new PVRItem();
			                    item.Names = data.SeriesKey;
			                    item.isSeriesItem = data.isSeries;
			                    item.list = new Vector<PVRItem>();
			                    //另外，也在該Items加入一個Sub-Itme
			                    PVRItem subItem = new PVRItem();
			                    subItem.Names = data.Names;
			                    subItem.isSeriesItem = false;
			                    subItem.data = data;
			                    item.list.add(subItem);
			                    PVRlist.add(item);
			                }
			            } else {
			                Debug.d(TAG, "isSeries[" + data.isSeries + "] Names[" + data.Names + "] SeriesKey[" + data.SeriesKey + "] StartTime:" + data.RecordingStartTime);
			                PVRItem item = new PVRItem();
			                item.Names = data.Names;
			                item.isSeriesItem = data.isSeries;
			                item.data = data;
			                PVRlist.add(item);
			            }
					}
		
					//3 Enter subItem View
					level++;
					//2-1, 先對PVRList 進行 Sorting 
					sortingList(PVRlist);
					//2-2, 再對PVRList 有無對應的確認刪除時間進行檢查
					checkConfirming(PVRlist);
					// setupItemsView branches on level, so the increment above must happen first
					// to get the level 1 screen.
					setupItemsView(PVRlist);
				} else {
		            // A reply that parses but reports failure shows its result value and closes
		            // the activity.
		            Alert("sd_getRecordedList result="+res.response.result, true);	
				}
    		} else {
		        Alert(getString(R.string.network_connecting_fail), true);
    	    }
	    }

		@Override
		public void sd_getReserveList_callback(String response)
		{
			// Same flow as the recorded list, but names fall back to the event name when the
			// episode name is empty, and series are grouped by seriesKey.
			if(response != null && !response.isEmpty()) {
			    ReservedListResponse res = ReservedListResponse.parse(response);
		        if(res == null) {
		            Debug.e(TAG, "IOException");
		            Alert(getString(R.string.network_connecting_fail), true);
		        } else if(res.isSuccess()) {		        
                    PVRlist = new Vector<PVRItem>();
                    uploadTime = res.response.uploadTime;
                    for (ReservedData data : res.response.items) {
                        if (data.isSeries) {
                            boolean inList = false;
                            
                            for (PVRItem item : PVRlist) {
                                if (item.Names != null && item.Names.equals(data.seriesKey) && item.isSeriesItem) {
                                    inList = true;
                                    Debug.d(TAG, "\tisSeries[" + data.isSeries + "] Names[" + data.episodeName + "] SeriesKey[" + data.seriesKey + "]");
                                    //有同一個Serise，長出Sub-Itmes    
                                    PVRItem subItem = new PVRItem();
                                    // Episodes without their own name are listed under the event
                                    // name.
                                    if (TextUtils.isEmpty(data.episodeName))
                                        subItem.Names = data.eventName;
                                    else
                                        subItem.Names = data.episodeName;
                                    subItem.isSeriesItem = false;
                                    subItem.data = data;
                                    item.list.add(subItem);
                                    break;
                                }
                            }
                            if (!inList) {
                                Debug.d(TAG, "isSeries[" + data.isSeries + "] Names[" + data.episodeName + "] SeriesKey[" + data.seriesKey + "]");
                                // 現在的"Series"沒有存在就在"UploadFolder"的顯示上，長出一個新的Series Items
                                PVRItem item = new PVRItem();
                                item.Names = data.seriesKey;
                                item.isSeriesItem = data.isSeries;
                                item.list = new Vector<PVRItem>();
                                //另外，也在該Items加入一個Sub-Itme
                                PVRItem subItem = new PVRItem();
                                if (TextUtils.isEmpty(data.episodeName))
                                    subItem.Names = data.eventName;
                                else
                                    subItem.Names = data.episodeName;
                                subItem.isSeriesItem = false;
                                subItem.data = data;
                                item.list.add(subItem);
                                PVRlist.add(item);
                            }
                        } else {
                            Debug.d(TAG, "isSeries[" + data.isSeries + "] Names[" + data.episodeName + "] SeriesKey[" + data.seriesKey + "]");
                            PVRItem item = new PVRItem();
                            // Single reservations use the same name fallback as episodes.
                            if (TextUtils.isEmpty(data.episodeName))
                                item.Names = data.eventName;
                            else
                                item.Names = data.episodeName;
                            item.isSeriesItem = data.isSeries;
                            item.data = data;
                            PVRlist.add(item);
                        }
                    }
    
                    //3 Enter subItem View
                    level++;
                    //2-1, 先對PVRList 進行 Sorting 
                    sortingList(PVRlist);
                    //2-2, 再對PVRList 有無對應的確認刪除時間進行檢查
                    checkConfirming(PVRlist);
                    // As in the recorded handler, the increment above lets setupItemsView build
                    // level 1.
                    setupItemsView(PVRlist);
                } else {
                    Alert("sd_getReserveList result="+res.response.result, true);	
                }
            } else {
                Alert(getString(R.string.network_connecting_fail), true);
            }
        }
		
		@Override
		public void sd_getReminderList_callback(String response)
		{
			
		}
		
		@Override
		public void comm_add_callback(String response)
		{
			
		}
		@Override
		public void comm_del_callback(String response)
		{
			// A null or unparsable reply, or one reporting failure, shows a message and keeps the
			// activity open; each successful reply closes the activity.
			BaseResponse res = BaseResponse.parse(response);
			if(res == null) {
				Debug.e(TAG, "comm_del_callback error ");
				Alert(getString(R.string.rpvr_error_02), false);
			} else if (res.isSuccess()) {
				finish();
			} else { 
				Debug.d(TAG, "comm_del_callback fail");
				Alert(getString(R.string.rpvr_error_02), false);
			}
		}
		@Override
		public void reminder_add_callback(String response)
		{
			
		}

		@Override
		public void reminder_del_callback(String response)
		{
			
		}

		@Override
		public void rec_del_callback(String response)
		{
			// Same handling as comm_del_callback with its own error message; for a folder, one
			// removal is sent per episode and each successful reply calls finish.
			BaseResponse res = BaseResponse.parse(response);
			if(res == null) {
				Debug.e(TAG, "rec_del_callback error ");
				Alert(getString(R.string.rpvr_error_05), false);	
			} else if (res.isSuccess()){
				finish();
			} else {
				Debug.d(TAG, "rec_del_callback fail");
				Alert(getString(R.string.rpvr_error_05), false);		
			}
		}
	}
}
