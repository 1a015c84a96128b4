/*
 * Shows the list of media categories and opens a browser or the photo player for the chosen row.
 * The list is built only after the STB connection attempt ends: at once on success, or after the
 * user dismisses a one-time error dialog on failure. Row 0 opens MediaBrowserActivity for video,
 * row 1 for audio, and row 2 opens PhotoPlayerActivity, each started with request code 1.
 */
package com.fenrotix.remoteplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrotix.smartrcu.ConnectSTBActivity;
import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.RCUApplication;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.Consts;

public class SharingActivity extends ConnectSTBActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "SharingActivity";
	private ListView m_listviewMidiaCategory;
	/**
	 * Lets onConnectFailed show its dialog, and reach the setupView behind its button, at most
	 * once per activity instance.
	 */
	private boolean bShowDisconnect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
    @Override
    protected void onCreateActionBar() {
    	super.onCreateActionBar();
    	if (tvCenter != null) {
    	    tvCenter.setText((String) getText(R.string.title_activity_sharing));
    	}
        leftMenuSetSelected(5);
	}
	
	/**
	 * Row order in R.array.media_categories must match the positions handled in onItemClick.
	 */
	public void setupView() {
		setContentView(R.layout.activity_sharing);
        onFinishSetContentView();
        setupAd(2); //Ads on section: sharing

		m_listviewMidiaCategory = (ListView) findViewById(R.id.listView);
		
      	String[] media_categories = getResources().getStringArray(R.array.media_categories);
      	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_sharing_item, media_categories);
      	m_listviewMidiaCategory.setAdapter(adapter);
      	
		m_listviewMidiaCategory.setOnItemClickListener(this);
	}

	@Override
	public void onConnected() {
		// On a successful connection the list appears with no dialog.
		setupView();
	}

	@Override
	public void onConnectFailed(String reason, boolean isFinish) {
        Debug.d(TAG, "Share onConnectFailed "+ reason);
        if (!bShowDisconnect) {
            bShowDisconnect = true;
            Debug.d(TAG, "onConnectFailed reason="+reason);
            Debug.w(TAG, "Cannot get paired STB IP, only support local playback");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the list only appears after the user presses OK.
            builder.setMessage(getString(com.fenrotix.R.string.sharing_error_02))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    setupView();
                                    dialog.cancel();
                                }
                            });
            builder.show();
        }
    }
	
	@Override
	public void onDestroy() {
        Debug.d(TAG, "onDestroy");
        super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Reports page "10-1" to rms on every resume, including returns from the launched
		// activities.
		super.onResume();
		((RCUApplication) getApplication()).rms().changePage("10-1");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks from the category list are handled; any other source is ignored.
		switch (parent.getId()) {
		case R.id.listView:
            Debug.d(TAG, "onItemClick: " + position);
			switch (position) {
			case 0: {
				Intent it = new Intent(this, MediaBrowserActivity.class);
				it.putExtra("media_type", Consts.TYPE_VIDEO);
				startActivityForResult(it, 1);
			    break;
			}
			case 1: {
			    Intent it = new Intent(this, MediaBrowserActivity.class);
			    it.putExtra("media_type", Consts.TYPE_AUDIO);
			    startActivityForResult(it, 1);
			    break;
			}
			case 2: { // Photo
				Intent it = new Intent(this, PhotoPlayerActivity.class);
				startActivityForResult(it, 1);
				break;
			}
			// Positions past the third row do nothing.
			default:
			    break;
			}
			break;
		}
	}

}
