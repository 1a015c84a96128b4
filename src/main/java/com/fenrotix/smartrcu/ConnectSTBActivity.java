/*
 * Serves as a base screen that ties an activity to the application's set-top-box connection
 * utility and turns its callbacks into overridable hooks. onResume registers a callback object and
 * starts the connection, and onPause unregisters it. Playback under parental control is a two-step
 * exchange: a prepare method stores the wanted command in mCMDParentalChecked and the programme
 * rating in mCMDParentalLevelRetrived, then asks the box for its control level. The callbacks
 * compare rating and level, ask for the password when needed, and send the stored command once
 * access is allowed.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtil;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtilCallback;
import com.fenrotix.smartrculibrary.smartrcu.SmartRCUClientCommand;
import com.fenrotix.smartrculibrary.smartrcu.struct.Command;

@SuppressWarnings("deprecation")
public class ConnectSTBActivity extends BaseActivity {
	private static final String TAG = "ConnectSTBActivity";
	/**
	 * Obtained from the RCUApplication object in onCreate; every request below goes through it.
	 */
	protected ConnectSTBUtil mConnectUtil = null;

	/**
	 * Pending pair for the parental check: mCMDParentalLevelRetrived carries the programme rating
	 * in mParams[0] until the level reply arrives, and mCMDParentalChecked holds the playback
	 * command to send once access is allowed.
	 */
	protected Command mCMDParentalLevelRetrived = null;
	protected Command mCMDParentalChecked = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debug.d(TAG, "ConnectSTBActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busy);

		mConnectUtil = ((RCUApplication) getApplication()).connectUtil();
	}

	@Override
	protected void onStart() {
		Debug.d(TAG, "ConnectSTBActivity onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Debug.d(TAG, "ConnectSTBActivity onResume");
		super.onResume();
		// A new callback is registered on each resume and removed in onPause, pairing registration
		// with the time the screen is in front.
		mConnectUtil.registerCallback(this, new connectUtilCallback());
		mConnectUtil.Start();
	}

	@Override
	protected void onPause() {
		Debug.d(TAG, "ConnectSTBActivity onPause");
		super.onPause();
		mConnectUtil.unregisterCallback();
	}

	@Override
	protected void onStop() {
		Debug.d(TAG, "ConnectSTBActivity onStop");
		super.onStop();
	}

	/**
	 * Forwards each utility event to the matching protected hook, adding the dialogs and
	 * stored-command handling of the parental check.
	 */
	class connectUtilCallback implements ConnectSTBUtilCallback {

		@Override
		public void onUtilConnected() {
			leftMenuUpdateDeviceName();
			ConnectSTBActivity.this.onConnected();
		}

		@Override
		public void onUtilConnectFailed(String msg, boolean timeout) {
			leftMenuUpdateDeviceName();
			ConnectSTBActivity.this.onConnectFailed(msg, timeout);
		}

		@Override
		public void onUtilCheckPVRisOff() {
			ConnectSTBActivity.this.onCheckPVRisOff();
		}

		/**
		 * Handles the box's parental level reply. With no rating stored the reply belongs to no
		 * pending check, so the stored playback is dropped. Otherwise the rating is consumed, and
		 * level -1 means the box did not answer. Example: rating 15 with level 12 asks for the
		 * password, while rating 6 with level 12 plays at once.
		 */
		@Override
		public void onUtilGetParentalControlsLevel(int level) {

			if(mCMDParentalLevelRetrived == null){
				mCMDParentalChecked = null;
			}else{
				int programrating = (Integer) mCMDParentalLevelRetrived.mParams[0];
				mCMDParentalLevelRetrived = null;

				if (level == -1) {

					ConnectSTBActivity.this.onGetParentalControlsLevelTimeout();
					new AlertDialog.Builder(ConnectSTBActivity.this)
					.setTitle(R.string.setabox_no_response)
					.setMessage(R.string.epg_error_01)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();

				} else {
					if (programrating >= level) {
						Debug.d(TAG, "programrating["+programrating+"] >= level["+level+"] ask password!");
						getPasswordDialog();
					} else {
						Debug.d(TAG, "programrating["+programrating+"] < level["+level+"] needn't password!");
						// RCU_METHOD_PVR_GETRECORDURL is recorded playback with an id and start
						// position; RCU_METHOD_EPG_GETCHANNELURL is a channel with its service id.
						if (mCMDParentalChecked.mType == SmartRCUClientCommand.RCU_METHOD_PVR_GETRECORDURL) {
							watchRecordedOnSD((String) mCMDParentalChecked.mParams[0], (Integer) mCMDParentalChecked.mParams[1]);
							mCMDParentalChecked = null;
						} else if (mCMDParentalChecked.mType == SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL) {
							watchChannelonSD((String) mCMDParentalChecked.mParams[0]);
							mCMDParentalChecked = null;
						}
					}
				}
			}
		}

		/**
		 * Handles the password check: -1 is a timeout, 1 is a pass that sends the stored playback,
		 * and any other value is a wrong password, offering a retry that reopens the password
		 * dialog or a cancel that drops the stored playback.
		 */
		@Override
		public void onUtilCheckParentalControls(int isPassed) {

			if (isPassed == -1) {

				ConnectSTBActivity.this.onCheckParentalControlsTimeout();
				new AlertDialog.Builder(ConnectSTBActivity.this)
				.setTitle(R.string.setabox_no_response)
				.setMessage(R.string.epg_error_01)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				}).show();

			} else if (isPassed == 1) {
				ConnectSTBActivity.this.onCheckParentalControls(true);

				if (mCMDParentalChecked != null
						&& mCMDParentalChecked.mType == SmartRCUClientCommand.RCU_METHOD_PVR_GETRECORDURL) {
					watchRecordedOnSD(
							(String) mCMDParentalChecked.mParams[0],
							(Integer) mCMDParentalChecked.mParams[1]);
					mCMDParentalChecked = null;
				} else if (mCMDParentalChecked != null
						&& mCMDParentalChecked.mType == SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL) {
					watchChannelonSD((String) mCMDParentalChecked.mParams[0]);
					mCMDParentalChecked = null;
				}
			} else {
				new AlertDialog.Builder(ConnectSTBActivity.this)
				.setTitle(R.string.parental_control_title)
				.setMessage(R.string.wrong_password)
				.setPositiveButton(R.string.retry_input,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						getPasswordDialog();
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
						mCMDParentalChecked = null;
						ConnectSTBActivity.this
						.onCheckParentalControls(false);
					}
				}).show();
			}
		}

		/**
		 * Plain forwards of playback, disconnect and error events to the hooks below.
		 */
		@Override
		public void onUtilStartPlayPVRVideo(String strURL) {
			ConnectSTBActivity.this.onStartPlayPVRVideo(strURL);
		}

		@Override
		public void onUtilStartPlayLiveChannel(String strURL) {
			ConnectSTBActivity.this.onStartPlayLiveChannel(strURL);
		}

		@Override
		public void onUtilEpgVideoDisconnect(int reason) {
			ConnectSTBActivity.this.onEpgVideoDisconnect(reason);
		}

		@Override
		public void onUtilPVRVideoDisconnect() {
			ConnectSTBActivity.this.onPVRVideoDisconnect();
		}

		@Override
		public void onUtilError(String errorsrc, String txt) {
			Debug.d(TAG, "onUtilError " + errorsrc + " msg:" + txt);
			ConnectSTBActivity.this.onNotifyError(errorsrc, txt);
		}
	}

	/**
	 * Returns true only when already connected. Otherwise it returns false after an alert: a Wi-Fi
	 * error if Wi-Fi is off, else a connection-failed dialog whose OK opens DeviceActivity and
	 * closes this screen.
	 */
	public boolean checkNeedConnectSTB() {
		boolean result = false;
		if (!mConnectUtil.isConnnected()) {
			if (!mConnectUtil.isWifiEnabled()) {
				UIUtils.Alert(
						ConnectSTBActivity.this,
						getString(R.string.error),
						getString(R.string.wifi_error), true);
			} else {
				// Skips the dialog when the activity is already finishing, since a dialog cannot
				// be shown on a window that is going away.
				if (!isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.error))
					.setMessage(getString(R.string.General_conntected_fail))
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(
								final DialogInterface dialog,
								final int id) {
							dialog.cancel();
							Intent intent = new Intent(ConnectSTBActivity.this, DeviceActivity.class);
							// CLEAR_TOP removes the activities above an existing DeviceActivity in
							// the task instead of stacking another one on top.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							setResult(Activity.RESULT_OK);
							finish();
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(
								final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					}).show();
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	///////////////////////
	// methods for override
	///////////////////////

	protected void onConnected() {}
	/**
	 * Empty hooks for subclasses; the callback object calls them after its own handling.
	 */
	protected void onCheckPVRisOff() {}
	protected void onGetParentalControlsLevelTimeout() {}
	protected void onCheckParentalControlsTimeout() {}
	/**
	 * Default failure dialog; OK closes this activity only when the failure was a timeout,
	 * otherwise the user stays here.
	 */
	protected void onConnectFailed(String msg, final boolean timeout) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if (timeout) {
					finish();
				}
			}
		}).show();
	}
	protected void onCheckParentalControls(boolean isPassed) {}
	/**
	 * Default error display shows only the description; errorSrc is logged by the callback before
	 * this runs.
	 */
	protected void onNotifyError(String errorSrc, String excDesc) {
		new AlertDialog.Builder(ConnectSTBActivity.this)
				.setTitle(R.string.error)
				.setMessage(excDesc)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	protected void watchRecordedOnSD(String strMID, int startpos) {
		mConnectUtil.getSTBClient().ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PVR_GETRECORDURL, strMID, startpos);
	}

	/**
	 * When the utility already holds a correct parental password the recording plays at once;
	 * otherwise the pending pair is stored and the box is asked for its level, continuing in
	 * onUtilGetParentalControlsLevel.
	 */
	protected void prepare_watchRecordedOnSD(int programrating, String strMID, int startpos) {
		if (mConnectUtil.isParentalControlsPasswordCorrect()) {
			watchRecordedOnSD(strMID, startpos);
		} else {
			mCMDParentalChecked = new Command(
					SmartRCUClientCommand.RCU_METHOD_PVR_GETRECORDURL, strMID, startpos);
			mCMDParentalLevelRetrived = new Command(
					SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS,
				programrating);
			mConnectUtil.getSTBClient().ConnectSTB(
					SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL);
		}
	}

	protected void watchRecordedOnSTB(String strPVRURL) {
		mConnectUtil.getSTBClient().ConnectSTB(SmartRCUClientCommand.RCU_METHOD_PVR_PLAYRECORD, strPVRURL);
	}

	protected void prepare_watchChannelonSD(String str_serviceid, String programrating) {
		if (mConnectUtil.isParentalControlsPasswordCorrect()) {
			watchChannelonSD(str_serviceid);
		} else {
			// The rating arrives as text; Integer.valueOf throws NumberFormatException if it is
			// not a number.
			int rating = Integer.valueOf(programrating).intValue();
			mCMDParentalChecked = new Command(
					SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL, str_serviceid);
			mCMDParentalLevelRetrived = new Command(
					SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS,
					rating);
			mConnectUtil.getSTBClient().ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_GETPARENTALCONTROLSLEVEL);
		}
	}

	/**
	 * Hook called with the parsed service id just before the channel URL is requested.
	 */
	protected void onPrepareWatchChannelOnSD(int int_serviceid) {}

	protected void watchChannelonSD(String str_serviceid) {
		// A non-numeric service id throws NumberFormatException before the hook or the request
		// runs.
		int int_serviceid = Integer.valueOf(str_serviceid);
		onPrepareWatchChannelOnSD(int_serviceid);
		mConnectUtil.getSTBClient().ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_GETCHANNELURL, int_serviceid);
	}

	protected void onStartPlayPVRVideo(String strURL) {}
	protected void onStartPlayLiveChannel(String strURL) {}
	protected void onEpgVideoDisconnect(int reason) {}
	protected void onPVRVideoDisconnect() {}

	protected void needCheckParentalControls() {
		getPasswordDialog();
	}

	/**
	 * Builds the number-only password prompt; both OK and the keyboard's Done action send the
	 * entered text for checking, and the answer arrives in onUtilCheckParentalControls. Cancel
	 * drops the stored playback and reports a failed check.
	 */
	private void getPasswordDialog() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);

		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.parental_control_title)
		.setMessage(R.string.parental_control_msg)
		.setView(input)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String password = input.getText().toString();
				Debug.d(TAG, "password input");
				mConnectUtil.getSTBClient().ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS, password);
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mCMDParentalChecked = null;
				ConnectSTBActivity.this.onCheckParentalControls(false);
				dialog.cancel();
			}
		}).create();

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
            	    boolean handled = false;
            	    if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	           String password = input.getText().toString();
	           				   Debug.d(TAG, "password input");
	           				   mConnectUtil.getSTBClient().ConnectSTB(SmartRCUClientCommand.RCU_METHOD_EPG_CHECKPARENTALCONTROLS, password);
	            	           // The Done path closes the dialog itself because it bypasses the
	            	           // dialog's OK button, which dismisses on its own.
	            	           dialog.cancel();
	            	           handled = true;
	            }
            	return handled;
            }
        });

		dialog.show();
        
		// Waits 500 ms so the dialog is on screen before the field takes focus and the soft
		// keyboard is requested.
		input.postDelayed(new Runnable() {
            @Override
            public void run() {
            	input.requestFocus();
                InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                mgr.showSoftInput(input, 0);
            }
        }, 500);

	}

	protected void switchChannel(String channelNumber, boolean backToEPG) {
		// A null number does nothing and a non-numeric one throws NumberFormatException; with
		// backToEPG the activity finishes after the channel change is sent.
		if (channelNumber!=null) {
			int channelnum = Integer.parseInt(channelNumber);
			mConnectUtil.getSTBClient().sendRCU_SetChannel(channelnum);
			if (backToEPG) {
				finish();
			}
		}
	}
}
