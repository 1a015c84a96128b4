/*
 * Runs a voice-command dialog for the set-top box. Once the box is connected, it plays a sound and
 * sends a recognition request to the iSir service, tagged with the box's default nit and bat ids.
 * HandleVoiceResult then acts on the returned "cmd". "channel" switches to the first channel and
 * lists the rest, and "program" opens SearchActivity with the keyword. Any other command is mapped
 * through SmartRCUKey to a key code and sent, or a message is shown for "unknown" and "error". If
 * the user cancels or recognition fails, the activity closes.
 */
package com.fenrotix.smartrcu;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaren.isir.iSirAPI;
import com.prilaren.isir.iSirCallback;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.struct.Command;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceActivity extends ConnectSTBDialog
{
	private static final String TAG = "VoiceActivity";
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private String miSirURL;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		mCMDConntected = new Command(3);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The busy layout stays on screen until HandleVoiceResult replaces it with dialog_voice.
		setContentView(R.layout.busy);

	}
	
	@Override
	public void onResume() {
		super.onResume();
        ((RCUApplication) getApplication()).rms().changePage("7-1");
	}

@Override
	public void onConnected() {
		super.onConnected();
		
		// startRecognize passes this URL, so a retry works only after onConnected has set it.
		miSirURL = getString(R.string.iSir_URL);
		startRecognize();
		
	}
	
	
	public void onClickVoiceRetry(final View view)
	{
		startRecognize();
	}
	
	public void onClickCancel(final View view)
	{
		finish();
	}
	
    private void playDefaultNotificationSound(int idx) 
    {
    		// An idx of 0 plays one bundled sound and any other value plays the other.
    		if(idx == 0)
    		{
		      // The URI points at a raw resource of this package by its resource id.
		      Uri path = Uri.parse("android.resource://"
		                + this.getPackageName() + "/" + R.raw.siri_close);
		        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
		              path);
		        r.play();
    		}
    		else
    		{
    		      Uri path = Uri.parse("android.resource://"
    		                + this.getPackageName() + "/" + R.raw.siri_open);
    		        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
    		              path);
    		        r.play();
    		}
    }
	
	private void startRecognize()
	{
		// The opening sound plays, and then the 500 ms sleep blocks the calling thread before the
		// request is sent.
		playDefaultNotificationSound(1);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {	}
		JSONObject json = new JSONObject();
		try {
			STBManager stbMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
			json.put("nitid", stbMan.get_default_nit());
			json.put("batid", stbMan.get_default_bat());
		} catch (JSONException e) {	
			Debug.e(TAG, "json fail:", e);
			return;
		}
		// A finished recognition goes to HandleVoiceResult, while a cancel or failure simply
		// closes the activity.
		iSirAPI.startRecognize(this, miSirURL, json, new iSirCallback()
		{

			@Override
			public void onISirFinish(JSONObject json)
			{
				Debug.d(TAG, json.toString());
				HandleVoiceResult(json);
			}

			@Override
			public void onISirCancel()
			{
				Debug.d(TAG, "onISirCancel");
				finish();
			}

			@Override
			public void onISirFail(int code, String msg)
			{
				Debug.d(TAG, "onISirFail");
				finish();
			}
			
		});
	}
	
	public void HandleVoiceResult(JSONObject json)
	{
		String recog_result = "";
		String switchChannelName = null;
		String switchChannelNumber = null;
		
		// The closing sound plays, and the layout is swapped before any findViewById call, because
		// the views below belong to dialog_voice.
		playDefaultNotificationSound(0);
		setContentView(R.layout.dialog_voice);
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		try
		{
			String cmd = json.getString("cmd");
			// An "error" reply does not need a recog_result. Any other missing key makes getString
			// throw, and the exception is only logged below.
			if (!cmd.equals("error"))
				recog_result = json.getString("recog_result");
			Debug.d(TAG, "cmd["+cmd+"] recog_result["+recog_result+"]");
			String title;
			if (cmd.equals("channel"))
			{
				JSONArray channels = json.getJSONArray("channels");
				// An empty array returns with the title still blank and the dialog left open.
				if (channels.length() == 0)
					return;
				final Vector<String> v_number = new Vector<String>();
				Vector<String> v_name = new Vector<String>();
				for (int i = 0; i < channels.length(); i++)
				{
					String channelnumber = channels.getJSONObject(i).getString("channelnumber");
					String channelname = channels.getJSONObject(i).getString("channelname");
					Debug.d(TAG, "channelnumber["+channelnumber+"] channelname["+channelname+"]");
					// The first entry is switched to at once, and later entries fill v_number and
					// v_name in step so that a list position indexes v_number. For example, with
					// three channels the list shows two rows, and tapping position 1 switches to
					// the third channel.
					if (i == 0) 
					{
						switchChannelNumber = channelnumber;
						switchChannelName = channelname;
					} 
					else 
					{
						v_number.add(channelnumber);
						v_name.add(channelnumber + " " + channelname);
					}
				}
				switchChannel(switchChannelNumber, false);
				title = getString(R.string.voice_switch_channel) + " " + switchChannelNumber + " " + switchChannelName;
				tvTitle.setText(title);
				// The header and page code "7-2" are set only when there are alternatives. The
				// list is still given an adapter even when it is empty.
				if (v_name.size() > 0)
				{
					//header
					TextView tv2 = (TextView) findViewById(R.id.listview_header);
					tv2.setText(getString(R.string.voice_listview_header));
		            ((RCUApplication) getApplication()).rms().changePage("7-2");
				}
				
				mListView = (ListView) findViewById(R.id.voice_options);	
				mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, v_name);
				mListView.setAdapter(mAdapter);
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(final AdapterView<?> parent, final View view,
							final int position, final long id)
					{
						switchChannel(v_number.get(position), false);
					}
				});
			}
			else if (cmd.equals("program"))
			{
				String keyword = json.getString("keyword");
				
				Intent intent = new Intent(this, SearchActivity.class);
				// The search receives the keyword and the whole reply. This activity then reports
				// RESULT_OK and closes.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("keyword", keyword);
				bundle.putString("voice_input_program", json.toString());
				intent.putExtras(bundle);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				// "unknown" and "error" are not in the key table, so they reach their own
				// branches. Any other command without a key changes nothing on screen.
				int keycode = SmartRCUKey.getKeyCodeByVoiceCmd(cmd);
				if (keycode != 0)
				{
					Debug.d(TAG, "keycode["+keycode+"]");
					sendRCUKey(keycode, true);
				}
				else if (cmd.equals("unknown"))
				{
					title = getString(R.string.voice_unknown);
					tvTitle.setText(title);
				}
				else if (cmd.equals("error"))
				{
					title = getString(R.string.voice_error);
					tvTitle.setText(title);
				}
			}
		}
		catch (JSONException e)
		{
			Debug.e(TAG, "Exception", e);
		}
	}
}
