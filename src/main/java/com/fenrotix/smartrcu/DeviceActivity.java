/*
 * Android screen that lists the set-top boxes paired with this phone and lets the user add, select
 * and connect, or delete them. Setup runs only once Wi-Fi is confirmed on or the warning dialog is
 * dismissed: a PairingServer is built with psCallback, the device registers, and a successful
 * register asks for the paired list for the current BSSID. The list reply rebuilds STBManager's
 * list, reselects the saved box if it is still there, and fills DeviceAdapter. Selecting a box
 * requests its public key, the key reply restarts the connect util, and connectUtilCallback then
 * updates the row flags that getView draws.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.network.NetworkUtil;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtilCallback;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.BaseResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.GetPublicKeyResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;
import com.fenrotix.smartrculibrary.smartrcu.struct.STB;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.util.List;

public class DeviceActivity extends BaseActivity {

	private final static String TAG = "DeviceActivity";

	/**
	 * Assigned in onResume from the application's connect util. The list, selection and adapter
	 * code all read boxes and the current selection through it.
	 */
	private STBManager mSTBMan = null;
	private SmartDevice mSD = null;
	private PairingServer mPS = null;
	private LayoutInflater mInflater;
	private View mFooter;

	/**
	 * True while the right button reads Done. getView checks it for every row to choose between
	 * status icons and delete buttons, so each change is followed by notifyDataSetChanged.
	 */
	private boolean bEditMode = false;
	private NetworkUtil mNetworkUtil = null;

	private ListView mListView;
	private DeviceAdapter mAdapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.d(TAG, "DeviceActivity onCreate");

		setContentView(R.layout.activity_device);
		super.onFinishSetContentView();

		setupAd(AD_DEVICE);

		// Refreshed before each list request so that getBSSID reports the network the phone is on
		// at that moment.
		mNetworkUtil = new NetworkUtil(this, null);

		mSD = ((RCUApplication) getApplication()).connectUtil().sd();
		// With Wi-Fi off, a non-cancelable dialog blocks the screen, and setup continues only when
		// OK is pressed. Until then mPS and the list listener stay unset.
		if (!mSD.isWifiEnabled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.error))
					.setMessage(getString(R.string.wifi_error))
					.setCancelable(false)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									onCreateAfterCheckingWifi();
								}
							}).show();
		} else {
			onCreateAfterCheckingWifi();
		}
	}

	/**
	 * mPS must exist before sd_register is called, because its reply arrives in psCallback and
	 * immediately uses mPS again to fetch the paired list.
	 */
	private void onCreateAfterCheckingWifi() {
		mPS = new PairingServer(this, new psCallback());
		setupView();
		mPS.sd_register(mSD);
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();

		if (tvCenter != null) {
			tvCenter.setText(getText(R.string.title_activity_device));
			tvLeft.setText(getText(R.string.add));
			tvRight.setText(getText(R.string.edit));

			leftMenuSetSelected(LeftMenu.ITEM_DEVICE);
		}
	}

	@Override
	public void onClickNavigateLeft(View v) {
		add_device();
	}

	@Override
	public void onClickNavigateRight(View v) {
		// The button's current label is the mode state. The Edit label enters edit mode, and any
		// other label, which is Done, leaves it.
		String wording = (String) tvRight.getText();
		if (wording.equals(getString(R.string.edit))) {
			// Edit mode is entered only while the empty-list text is hidden. setupListView hides
			// that text only when STBManager holds at least one box.
			if (findViewById(R.id.empty_text).getVisibility() != View.VISIBLE) {
				bEditMode = true;
				((RCUApplication) getApplication()).rms().changePage("4-4");
				mListView.setClickable(true);

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// Add is hidden during editing so a new pairing cannot start while rows show
				// delete buttons.
				tvLeft.setVisibility(View.INVISIBLE);
				tvRight.setText(getString(R.string.done));
			}
		} else { // Done
			bEditMode = false;
			((RCUApplication) getApplication()).rms().changePage("4-1");

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			tvLeft.setVisibility(View.VISIBLE);
			tvRight.setText(getString(R.string.edit));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Debug.d(TAG, "DeviceActivity onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Debug.d(TAG, "DeviceActivity onRestart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.d(TAG, "DeviceActivity onResume");
		// The page passed to rms follows the current mode, so returning to the screen reports the
		// same page as before leaving it.
		if (bEditMode) {
			((RCUApplication) getApplication()).rms().changePage("4-4");
		} else {
			((RCUApplication) getApplication()).rms().changePage("4-1");
		}

		((RCUApplication) getApplication()).connectUtil().Stop();

		// The manager is fetched and the callback registered on every resume. onPause unregisters
		// the callback, so connection events reach this screen only while it is in the foreground.
		mSTBMan = ((RCUApplication) getApplication()).connectUtil()
				.getSTBManager();
		((RCUApplication) getApplication()).connectUtil().registerCallback(
				this, new connectUtilCallback());
	}

	@Override
	public void onPause() {
		super.onPause();
		Debug.d(TAG, "DeviceActivity onPause");

		((RCUApplication) getApplication()).connectUtil().unregisterCallback();
	}

	@Override
	public void onStop() {
		super.onStop();
		Debug.d(TAG, "DeviceActivity onStop");

	}

	@Override
	public void onDestroy() {
		Debug.d(TAG, "DeviceActivity onDestroy");
		super.onDestroy();

		// mPS is still null if the Wi-Fi dialog was never dismissed, hence the check before
		// cancelling the pending request.
		if (mPS != null)
			mPS.cancelLastRequest();
	}

	/**
	 * The result comes back in onActivityResult under Consts.ADD_DEVICE.
	 */
	private void add_device() {
		Intent intent = new Intent(this, DeviceAddActivity.class);
		startActivityForResult(intent, Consts.ADD_DEVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case Consts.ADD_DEVICE: // Returning from DeviceAddActivity
			// Only a RESULT_OK return reloads the list. The loading footer added here is removed
			// by sd_getPairedStbList_callback once the list is shown.
			if (resultCode == Activity.RESULT_OK) {
				showLoadingView(true);
				mNetworkUtil.refresh();
				mPS.sd_getPairedStbList(mSD, mNetworkUtil.getBSSID());
			}
			break;
		default:
			break;
		}
	}

	private void setupView() {

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loading row that showLoadingView adds to and removes from the list's footer.
		mFooter = mInflater.inflate(R.layout.list_footer, null);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Debug.d(TAG, "onItemClick position=" + position
						+ " lv.getAdapter().getCount()="
						+ mListView.getAdapter().getCount());
				if (mListView.getAdapter().getCount() == 0)
					return;

				// getItemAtPosition is used instead of the adapter directly, so positions count
				// the footer. A tap on the footer row yields its null data and is ignored by the
				// null check.
				STB stb = (STB) mListView.getItemAtPosition(position);
				if (stb != null)
					select_connect(stb);
			}
		});

	}

	/**
	 * Builds a new adapter over the manager's list on each call. An empty list shows the
	 * placeholder text and hides the list, which also keeps onClickNavigateRight from entering
	 * edit mode.
	 */
	private void setupListView() {
		if (mSTBMan.getList().size() == 0) {
			((TextView) findViewById(R.id.empty_text))
					.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
		} else {
			((TextView) findViewById(R.id.empty_text))
					.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);

			mAdapter = new DeviceAdapter(this, R.layout.list_device_item,
					R.id.stb_name, mSTBMan.getList());
			mListView.setAdapter(mAdapter);
		}
	}

	private void showLoadingView(boolean bShow) {
		Debug.d(TAG, "showLoadingView " + bShow);
		if (bShow) {
			mListView.addFooterView(mFooter);
		} else {
			mListView.removeFooterView(mFooter);
		}
	}

	/**
	 * Boxes with mCtrlPerm 0 cannot be chosen. Otherwise, the selection is saved and the old
	 * connection stopped, and the spinner flag is set before requesting the key.
	 * sd_getPublicKey_callback then starts the actual connection.
	 */
	private void select_connect(STB stb) {
		if (stb.mCtrlPerm == 0)
			return;
		mSTBMan.selectSTB(stb);
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		mSTBMan.setSeletedSTBInfo();

		((RCUApplication) getApplication()).rms().initSTB(this);
		((RCUApplication) getApplication()).connectUtil().Stop();

		leftMenuUpdateDeviceName();

		mSTBMan.mSelectedSTB.bConnecting = true;
		mPS.sd_getPublicKey(mSD, mSTBMan.mSelectedSTB.mSingleSN);
	}

	/**
	 * Draws one row per STB and decides, from bEditMode and each box's flags, which icons or
	 * delete button are visible.
	 */
	class DeviceAdapter extends ArrayAdapter<STB> {

		public DeviceAdapter(Context context, int resource,
				int textViewResourceId, List<STB> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final STB stb = getItem(position);

			ViewHolder holder;
			// Standard view recycling: a new row gets a ViewHolder stored as its tag, and a
			// recycled row reuses that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_device_item,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TextView name = holder.getName();
			name.setText(stb.getName());

			TextView info = holder.getInfo();
			info.setText(stb.toString());

			// A row whose serial matches the selected box and has control permission is marked
			// selected. It also copies bConnected from mSelectedSTB, which the connect callbacks
			// update, so the icon follows the live connection state.
			if (mSTBMan.mSelectedSTB != null) {
				if (stb.mSingleSN.equals(mSTBMan.mSelectedSTB.mSingleSN)
						&& stb.mCtrlPerm != 0) {
					mSTBMan.mSelectedSTB.bSelected = true;
					stb.bSelected = true;
					stb.bConnected = mSTBMan.mSelectedSTB.bConnected;
				}
			}

			ImageView selected = holder.getSelected();
			ImageView connected = holder.getConnected();
			ProgressBar connecting = holder.getConnecting();
			TextView delete_btn = holder.getDelBtn();
			View ctrl_perm_0 = holder.getCtrlPerm0();


			// Status icons are hidden while editing. The delete button appears only for boxes
			// whose mIsPaired is non-zero.
			if (bEditMode) {   // Edit mode
				selected.setVisibility(View.INVISIBLE);
				connected.setVisibility(View.INVISIBLE);
				connecting.setVisibility(View.INVISIBLE);
				
				if (stb.mIsPaired == 0) {
					delete_btn.setVisibility(View.INVISIBLE);
				} else {
					delete_btn.setVisibility(View.VISIBLE);
				}

				// Row clickability is toggled with the mode. The list's item listener still guards
				// selection through mCtrlPerm in select_connect.
				convertView.setClickable(true);
			} else {  // Normal mode
				selected.setVisibility(stb.bSelected ? View.VISIBLE
						: View.INVISIBLE);
				connected.setVisibility(stb.bConnected ? View.VISIBLE
						: View.INVISIBLE);
				connecting.setVisibility(stb.bConnecting ? View.VISIBLE
						: View.INVISIBLE);
				delete_btn.setVisibility(View.INVISIBLE);

				convertView.setClickable(false);
			}

			// Before asking the server to unpair, a box that is also the saved selection has that
			// selection cleared and its connection stopped. A successful removal then refetches
			// the list.
			delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Local variable shadowing the field, read fresh from the application's
					// connect util at click time.
					STBManager mSTBMan = ((RCUApplication) getApplication())
							.connectUtil().getSTBManager();
					if (mSTBMan.getSeletedSTBInfo()) {
						if (mSTBMan.mSelectedSTB.mSingleSN
								.equals(stb.mSingleSN)) {
							mSTBMan.clearSeletedSTBInfo();
							((RCUApplication) getApplication()).connectUtil()
									.Stop();
						}
					}
					mPS.sd_removePairedStb(mSD, stb.mSingleSN);
				}
			});

			// Marks boxes without control permission, the same boxes select_connect refuses.
			if (stb.mCtrlPerm == 0) {
				ctrl_perm_0.setVisibility(View.VISIBLE);
			} else {
				ctrl_perm_0.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * Finds each child view on first access and caches it, so recycled rows skip repeated
		 * findViewById calls.
		 */
		private class ViewHolder {

			private View mRow;
			private TextView name = null;
			private TextView info = null;
			private ImageView selected = null;
			private ImageView connected = null;
			private TextView delete_btn = null;
			private ProgressBar connecting = null;
			private View ctrl_perm_0 = null;

			public ViewHolder(View row) {
				mRow = row;
			}

			public TextView getName() {
				if (null == name) {
					name = (TextView) mRow.findViewById(R.id.stb_name);
				}
				return name;
			}

			public TextView getInfo() {
				if (null == info) {
					info = (TextView) mRow.findViewById(R.id.stb_info);
				}
				return info;
			}

			public ImageView getSelected() {
				if (null == selected) {
					selected = (ImageView) mRow.findViewById(R.id.selected);
				}
				return selected;
			}

			public ImageView getConnected() {
				if (null == connected) {
					connected = (ImageView) mRow.findViewById(R.id.connected);
				}
				return connected;
			}

			public TextView getDelBtn() {
				if (null == delete_btn) {
					delete_btn = (TextView) mRow.findViewById(R.id.delete_btn);
				}
				return delete_btn;
			}

			public ProgressBar getConnecting() {
				if (null == connecting) {
					connecting = (ProgressBar) mRow.findViewById(R.id.connecting);
				}
				return connecting;
			}

			public View getCtrlPerm0() {
				if (null == ctrl_perm_0) {
					ctrl_perm_0 = mRow.findViewById(R.id.ctrl_perm_0);
				}
				return ctrl_perm_0;
			}
		}
	}

	class psCallback implements PairingServerCallback {

		/**
		 * Every reply handler here follows the same order. An empty response shows the
		 * cannot-connect error, an unparsable one shows the parse error, and a failed result shows
		 * the server error text from getErrorMessage.
		 */
		public void sd_register_callback(String response) {
			if (TextUtils.isEmpty(response)) {
				Debug.d(TAG, "Can not connect to Pairing Server ");
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						getString(R.string.pairing_error_01), true);
				return;
			}

			BaseResponse res = BaseResponse.parse(response);
			if (res == null) {
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						getString(R.string.pairing_error_02), true);
			} else if (res.isSuccess()) {
				// Registration success starts the paired-list fetch with the freshly refreshed
				// BSSID.
				showLoadingView(true);
				mNetworkUtil.refresh();
				mPS.sd_getPairedStbList(mSD, mNetworkUtil.getBSSID());

			} else { // false
				Debug.d(TAG, "8.1.    Smart Device Register fail, result="
						+ res.response.result);
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						mPS.getErrorMessage(res.response.result), true);
			}
		}

		/**
		 * Number pairing is not handled on this screen, so the reply is ignored.
		 */
		public void sd_sendPairNumber_callback(String response) {
		}

		public void sd_getPairedStbList_callback(String response) {
			if (TextUtils.isEmpty(response)) {
				Debug.d(TAG, "Can not connect to Pairing Server ");
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						getString(R.string.pairing_error_01), true);
				return;
			}

			DeviceListResponse res = DeviceListResponse.parse(response);
			if (res == null) {
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						getString(R.string.pairing_error_02), true);
			} else if (res.isSuccess()) {
				// The list is rebuilt from scratch. checkSaveSTBInfoinList then reports whether
				// the saved selection is among the returned boxes: if so, it is reconnected
				// through select_connect, and if not, the saved selection, menu name and rms box
				// state are reset.
				mSTBMan.clearList();
				for (DeviceData data : res.response.device) {
					mSTBMan.addSTB(data);
				}

				if (mSTBMan.checkSaveSTBInfoinList(null)) {
					select_connect(mSTBMan.mSelectedSTB);
				} else {
					//No match last time record in the list.
					mSTBMan.clearSeletedSTBInfo();
					leftMenuUpdateDeviceName();
					((RCUApplication) getApplication()).rms()
							.initSTB(DeviceActivity.this);
				}

				// The adapter is built after selection is settled, so the first draw already shows
				// the selected and connecting state. The loading footer is then removed.
				setupListView();
				showLoadingView(false);

			} else { // false
				Debug.d(TAG,
						"8.3.    Get paired STB device list fail, result="
								+ res.response.result);
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						mPS.getErrorMessage(res.response.result), true);
			}
		}

		public void sd_getPublicKey_callback(String response) {
			if (TextUtils.isEmpty(response)) {
				Debug.d(TAG, "Can not connect to Pairing Server ");
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						getString(R.string.pairing_error_01), false);
				return;
			}

			GetPublicKeyResponse res = GetPublicKeyResponse.parse(response);
			if (res == null) {
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						getString(R.string.pairing_error_02), false);
			} else if (res.isSuccess()) {
				// The key is stored on the selected box and saved before restarting the connect
				// util, so the new connection can use it. The outcome arrives through
				// connectUtilCallback.
				if (mSTBMan.mSelectedSTB != null) {
					mSTBMan.mSelectedSTB.mKeyString = res.response.key_string;
					mSTBMan.setSeletedSTBInfo();

					((RCUApplication) getApplication()).connectUtil().Stop();
					((RCUApplication) getApplication()).connectUtil().Start();

					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}

				} else {
					UIUtils.Alert(DeviceActivity.this,
							getString(R.string.error), "unknown error", false);
					Debug.d(TAG,
							"unknown error 1");
				}
			} else { // false
				Debug.d(TAG, "8.4.    Get STB Public Key fail, result="
						+ res.response.result);
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						mPS.getErrorMessage(res.response.result), false);
			}
		}

		public void sd_removePairedStb_callback(String response) {
			// Same empty-reply test as the other handlers, written as an explicit null and isEmpty
			// check.
			if ((response != null) && (!response.isEmpty())) {
				BaseResponse res = BaseResponse.parse(response);
				if (res == null) {
					UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
							getString(R.string.pairing_error_02), false);
				} else if (res.isSuccess()) {
					Debug.d(TAG, "sd_removePairedStb OK");

					// After a successful removal, the whole list is fetched again rather than the
					// row being dropped locally.
					showLoadingView(true);
					mNetworkUtil.refresh();
					mPS.sd_getPairedStbList(mSD, mNetworkUtil.getBSSID());

				} else { // false
					Debug.d(TAG,
							"8.5.    Remove paired STB fail, result="
									+ res.response.result);
					UIUtils.Alert(DeviceActivity.this,
							getString(R.string.error),
							mPS.getErrorMessage(res.response.result), false);
				}
			} else {
				Debug.d(TAG, "Can not connect to Pairing Server ");
				UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
						getString(R.string.pairing_error_01), false);
			}
		}
	}

	/**
	 * Only the connect, connect-failed and error events affect this screen. The playback and
	 * parental-control events are received and ignored.
	 */
	class connectUtilCallback implements ConnectSTBUtilCallback {

		public void onUtilConnected() {
			// The connected flag set here is copied onto the matching row by getView, and clearing
			// bConnecting hides that row's spinner.
			mSTBMan.mSelectedSTB.bConnected = true;
			mSTBMan.mSelectedSTB.bConnecting = false;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			leftMenuUpdateDeviceName();
		}

		public void onUtilConnectFailed(String reason, boolean isFinish) {
			mSTBMan.mSelectedSTB.bConnecting = false;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			// The failure message is formatted with the selected box's name before being shown in
			// the alert.
			String msg = String.format(getString(R.string.stb_connecting_fail), mSTBMan.mSelectedSTB.getName());
			UIUtils.Alert(DeviceActivity.this, getString(R.string.error), msg, false);
			leftMenuUpdateDeviceName();
		}

		public void onUtilError(String code, String message) {
			UIUtils.Alert(DeviceActivity.this, getString(R.string.error),
					message, false);
		}

		public void onUtilPVRVideoDisconnect() {

		}

		public void onUtilEpgVideoDisconnect(int action) {

		}

		public void onUtilStartPlayLiveChannel(String channel) {

		}

		public void onUtilStartPlayPVRVideo(String file) {

		}

		public void onUtilCheckParentalControls(int isPassed) {

		}

		public void onUtilGetParentalControlsLevel(int level) {

		}

		public void onUtilCheckPVRisOff() {
		}
	}
}
