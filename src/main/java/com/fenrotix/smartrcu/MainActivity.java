/*
 * Home screen of the set-top-box remote app. It sends the user to feature screens through a fixed
 * grid of eight image buttons, shows an unread-notification badge and, on tablets, a program
 * search box with live suggestions. On creation it registers for cloud push in the background and
 * sends the id to the pairing server. The pairing callbacks then fetch the paired box list and
 * pick a box that matches the current Wi‑Fi BSSID, automatically for one match or by dialog for
 * several. They then fetch that box's public key and restart the connection helper. The helper's
 * callback is registered in onResume and removed in onPause, so connection results reach
 * onConnected and onConnectFailed only while the screen is resumed.
 */
package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrotix.common.GaUtils;
import com.fenrotix.remoteplayer.SharingActivity;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrcu.server.SearchServer;
import com.fenrotix.smartrcu.server.SearchServerCallback;
import com.fenrotix.smartrcu.struct.SearchProgram;
import com.fenrotix.smartrculibrary.common.BadgeUtil;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.network.NetworkUtil;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.NotificationServer;
import com.fenrotix.smartrculibrary.smartrcu.server.NotificationServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.GetPublicKeyResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.RegisterResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.UnreadResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;
import com.fenrotix.smartrculibrary.smartrcu.struct.STB;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;
import com.fenrotix.widget.MyAutoCompleteTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MainActivity extends ConnectSTBActivity  {
    private final static String TAG = "MainActivity";

    /**
     * Index i here pairs with index i of BUTTON_CLASS and HD_BUTTON_CLASS and with case i of the
     * analytics switch in setupButtons, so the three arrays must keep the same length and order.
     * For example, button_6 opens RCUActivity on phones and RCUActivity_HD on tablets.
     */
    private final static int []BUTTON_ID = {
        R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7
    };

    private final static Class<?>[] BUTTON_CLASS = {
        NotificationActivity.class, RecommendActivity.class, EPGChannelActivity.class, PVRActivity.class,  SharingActivity.class, DeviceActivity.class, RCUActivity.class, VoiceActivity.class
    };

    /**
     * Used in place of BUTTON_CLASS when bTablet is set; it differs from BUTTON_CLASS only at
     * index 6.
     */
    private final static Class<?>[] HD_BUTTON_CLASS = {
        NotificationActivity.class, RecommendActivity.class, EPGChannelActivity.class, PVRActivity.class,  SharingActivity.class, DeviceActivity.class, RCUActivity_HD.class, VoiceActivity.class
    };

    private Point mDisplaySize;
    private MyAutoCompleteTextView mSearch;
    private SearchServer  mSS = null;
    /**
     * Last query sent for suggestions, with any IME composing text removed. onTextChanged compares
     * against it so repeated change events with the same effective text do not call the search
     * server again. Because it starts empty, an initial empty query is never sent.
     */
    private String mOldQuery = "";
    private PairingServer mPS = null;
    private NotificationServer mNS = null;
    private SmartDevice mSD = null;
    private NetworkUtil mNetworkUtil = null;
    private STBManager mSTBMan = null;
    private GoogleCloudMessaging mGCM;
    private TextView mMessage;
    /**
     * Latches true on the first onConnected, so the success toast appears at most once per
     * activity instance; nothing in this class resets it.
     */
    private boolean mShowConnected = false;
    /**
     * Starts true, so connection failures before any key exchange show no alert.
     * sd_getPublicKey_callback clears it after a successful key fetch, which allows one failure
     * alert until the next successful fetch.
     */
    private boolean mShowNotConnected = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.d(TAG, "MainActivity onCreate");
		super.onCreate(savedInstanceState);
		Configuration cfg = getResources().getConfiguration();
		Debug.d(TAG, "cfg.smallestScreenWidthDp:" + cfg.smallestScreenWidthDp);
		Debug.d(TAG, "cfg.screenHeightDp:" + cfg.screenHeightDp);
		Debug.d(TAG, "cfg.screenWidthDp:" + cfg.screenWidthDp);
		Debug.d(TAG, "cfg.screenLayout:" + cfg.screenLayout);
		// Resets the app icon badge count to zero through each of the three vendor-specific
		// BadgeUtil calls.
		BadgeUtil.setHTCBadge(getApplicationContext(), 0);
		BadgeUtil.setSonyBadge(getApplicationContext(), 0);
		BadgeUtil.setSamsungBadge(getApplicationContext(), 0);
		mGCM = GoogleCloudMessaging.getInstance(getApplicationContext());
		mNS = new NotificationServer(this, new nsCallback());
        mPS = new PairingServer(this, new psCallback());
        // The device record and box manager come from the application's connection helper rather
        // than being created here; the pairing callbacks below read and change them.
        mSD = ((RCUApplication)getApplication()).connectUtil().sd();
        mSTBMan = ((RCUApplication)getApplication()).connectUtil().getSTBManager();
        mNetworkUtil = new NetworkUtil(this, null);
        // Push registration does network I/O, so it runs off the UI thread. On success the
        // registration id is stored on mSD and sd_register is sent; its reply arrives in
        // psCallback.sd_register_callback and starts the pairing chain. An IOException is only
        // logged, so the chain does not start on that launch.
        new AsyncTask<Void, String, String>() {
		    @Override
		    protected String doInBackground(Void... params) {
		        String msg = "";
		        try {
		            // mGCM is already set earlier in onCreate; this check only covers the case
		            // where it is still null when the task runs.
		            if (mGCM == null) {
		                mGCM = GoogleCloudMessaging.getInstance(getApplicationContext());
		            }
		            String regid = mGCM.register("YOUR_GCM_SENDER_ID");
		            msg = "Device registered";
		            Debug.d(TAG, msg);
		            mSD.mGCMid = regid;
		            mPS.sd_register(mSD);
		        } catch (IOException ex) {
		            Debug.d(TAG, "Error :" + ex.getMessage());
		        }
		        return null;
		    }

		    @Override
		    protected void onPostExecute(String msg) {
		    }
		}.execute(null, null, null);

        // Records an app-start event with the RMS helper after asking it to check uploads.
        RMS rms =((RCUApplication) getApplication()).rms();
        rms.checkUpload(true);
		rms.addEvent_AppStart();

        Debug.d(TAG, "First open the APP");
		SharedPreferences pref = MainActivity.this.getSharedPreferences("Preference", MODE_PRIVATE);
		int acceptcause = pref.getInt("acceptcause", 0);
		int num = pref.getInt("STBListSize", 0);
		// When acceptcause is 0 or missing, the terms screen is shown first. Otherwise the guide
		// is shown when no boxes are stored and isGuideShow() is false, or when FirstViewDemo was
		// never saved as false. Either screen is started on top, and this activity still finishes
		// building its own view underneath.
		if (acceptcause == 0) {
		    Intent intent = new Intent(MainActivity.this, CauseActivity.class);
            startActivity(intent);
		} else if ((num == 0 && !((RCUApplication) getApplication()).isGuideShow())
		        || pref.getBoolean("FirstViewDemo", true)) {
		    Intent intent = new Intent(MainActivity.this, GuideActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putBoolean("FromMainActivity", true);
		    intent.putExtras(bundle);
		    startActivity(intent);
		}
		setupView();
        mDisplaySize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(mDisplaySize);
        Debug.d(TAG,"width=" + mDisplaySize.x);
        Debug.d(TAG,"height=" + mDisplaySize.y);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only logs the density bucket; a density not listed here logs nothing.
        switch(metrics.densityDpi){
          case DisplayMetrics.DENSITY_HIGH:
            Debug.d(TAG, "1.5 - hdpi");
            break;
          case DisplayMetrics.DENSITY_MEDIUM:
            Debug.d(TAG, "1.0 - mdpi");
            break;
          case DisplayMetrics.DENSITY_LOW:
            Debug.d(TAG, "0.75 - ldpi");
            break;
          case DisplayMetrics.DENSITY_XHIGH :
            Debug.d(TAG, "2.0 - xhdpi");
            break;
          case DisplayMetrics.DENSITY_XXHIGH :
            Debug.d(TAG, "3.0 - xxdpi");
            break;
          case DisplayMetrics.DENSITY_TV :
            Debug.d(TAG, "1.33 - tvdpi");
            break;
        }

        Debug.d(TAG, getIntent().toString());
		// When launched with the "Notification" extra set to true, the notification list opens
		// straight away on top of the home screen.
		if (getIntent().getBooleanExtra("Notification", false)) {
		    Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
		    startActivity(intent);
		}
        // mSS is assigned only here, after setupView has installed the text watcher that calls it.
        // This works because no typing can reach the watcher before onCreate returns.
        mSS = new SearchServer(this, new ssCallback());
	}

	@Override
	public void onClickNavigateLeft(View v) {
	    // The left navigation action forwards to the base class's onClickMenuSM.
	    Debug.d(TAG, "onClickMenuSM");
        super.onClickMenuSM(v);
    }

    @Override
    protected void onCreateActionBar() {
        Debug.d(TAG, "onCreateActionBar");
        super.onCreateActionBar();
        // Marks the home entry as selected in the side menu once the action bar exists.
        leftMenuSetSelected(LeftMenu.ITEM_HOME);
    }

    @Override
    protected void onConnected() {
        Debug.d(TAG, "onConnected");
        if (mShowConnected == false) {
            mShowConnected = true;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // The toast is shown on the UI thread, as Toast requires. The name check skips
                    // it when no box is selected or the box name is empty.
                    if (mSTBMan.mSelectedSTB != null && !TextUtils.isEmpty(mSTBMan.mSelectedSTB.getName())) {
                        Toast.makeText(MainActivity.this, "成功連上：" + mSTBMan.mSelectedSTB.getName(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onConnectFailed(String reason, boolean isFinish) {
        Debug.d(TAG, "onConnectFailed reason=" + reason);
        // The alert is shown only while the flag is false, which needs a successful public-key
        // fetch first; after one alert the flag blocks further alerts until the next successful
        // fetch.
        if (mShowNotConnected == false) {
            mShowNotConnected = true;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    UIUtils.Alert(MainActivity.this, "注意", "尚未連線至機上盒，歡迎瀏覽節目時刻表、熱門推薦與專屬好康", false);
                }
            });
        }
    }

    @Override
    protected void updateMessageCount() {
        SharedPreferences pref =
                MainActivity.this.getSharedPreferences("MessagePreference", MODE_PRIVATE);
        final int count = pref.getInt("Notification", 0);
        this.runOnUiThread(new Runnable() {
            public void run() {
                // For example, a count of 3 shows "3" and makes the badge visible; a count of 0
                // removes the badge from the layout.
                mMessage.setText(String.format("%d", count));
                if (count > 0) {
                    mMessage.setVisibility(View.VISIBLE);
                } else {
                    mMessage.setVisibility(View.GONE);
                }
            }
        });
        if (count == 0) {
            SharedPreferences accountpref = getSharedPreferences("IDPreference", Context.MODE_PRIVATE);
            final String account = accountpref.getString("ID", "");
            mNS.sd_get_unread_count(mSD, account);
        }
    }

	private void setupView() {
		// Tablets disable the sliding menu before the layout is set; phones keep it, and onResume
		// closes it instead.
		if (bTablet) {
		    super.disableSlidingMenu();
		}
		setContentView(R.layout.activity_main_v2);
		onFinishSetContentView();

        ImageView logo = (ImageView) findViewById(R.id.imageViewLogo);

		logo.setImageResource(R.drawable.logo);


		mMessage = (TextView) findViewById(R.id.notification_count);
		// Only tablets wire up the search box: live suggestions while typing, search on the
		// keyboard's search action, and search on picking a suggestion.
		if (bTablet) {
	        mSearch = (MyAutoCompleteTextView) findViewById(R.id.HomeSearch);
	        mSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String query;
                    Spannable span = mSearch.getText();
                    // While an IME is composing, that span is cut out so suggestions follow only
                    // committed text. For example, for "abcde" with a composing span of 2..4 the
                    // query becomes "ab" + "e" = "abe". Both ends return -1 when there is no
                    // composing span.
                    int composing_start = BaseInputConnection.getComposingSpanStart(span);
                    int composing_end = BaseInputConnection.getComposingSpanEnd(span);
                    if (composing_start != -1 && composing_end != -1 ) {
                        query = s.subSequence(0, composing_start).toString() +
                            s.subSequence(composing_end, s.length()).toString();
                    } else {
                        query = s.toString();
                    }
                    // A suggestion request is sent only when the effective query changed, and
                    // mOldQuery is updated after sending it.
                    if (query.compareTo(mOldQuery) != 0) {
                        Debug.d(TAG, "onTextChanged query=" + query);
                        mSS.suggestion(query);
                        mOldQuery = query;
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
	        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // For the search action, empty text starts nothing but is still reported as
                    // handled. Any other action returns false, so default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String q = v.getText().toString();
                        if (q.length() > 0) {
                            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                            // With CLEAR_TOP, any activities above an existing SearchActivity in
                            // the task are closed instead of a new copy being stacked on top of
                            // them.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putString("keyword", q);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        handled = true;
                    }
                    return handled;
                }
	        });
	        mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Picking a suggestion searches right away with the suggestion's text, without
                    // waiting for the search action.
                    String q = parent.getItemAtPosition(position).toString();
                    if (q.length() > 0) {
                        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", q);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
		}
		// Buttons are wired for both the phone and the tablet layout.
		setupButtons();
	}

	@Override
	public void onStart() {
		Debug.d(TAG, "MainActivity onStart");
		super.onStart();
	}

    @Override
    public void onRestart() {
        // onRestart --> onStart --> onResume
        super.onRestart();
        Debug.d(TAG, "MainActivity onRestart");
        // Re-runs the launch checks when the user comes back. If the terms flag is still 0, the
        // home screen finishes instead of showing. Otherwise the guide is started again under the
        // same condition as in onCreate.
        SharedPreferences pref = MainActivity.this.getSharedPreferences("Preference", MODE_PRIVATE);
        int acceptcause = pref.getInt("acceptcause", 0);
        if (acceptcause == 0) {
            finish();
        } else {
            int num = pref.getInt("STBListSize", 0);
            if ((num == 0 && !((RCUApplication) getApplication()).isGuideShow())
                    || pref.getBoolean("FirstViewDemo", true)) {
                Intent intent = new Intent(MainActivity.this, GuideActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("FromMainActivity", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		Debug.d(TAG, "MainActivity onResume");
		((RCUApplication)getApplication()).rms().changePage("3-1");
		// Refreshes the badge every time the screen returns, since other screens may have changed
		// the cached count.
		updateMessageCount();
		if (bTablet) {
	        // hide the soft keyboard shortly after the page is shown again
	        mSearch.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
	            }
	        }, 500);
		} else {
            leftMenuClose();
		}
        ((RCUApplication)getApplication()).connectUtil().Stop();
        ((RCUApplication)getApplication()).connectUtil().registerCallback(MainActivity.this, new ConnectSTBActivity.connectUtilCallback());
	}

	@Override
	public void onPause() {
		super.onPause();
		Debug.d(TAG, "MainActivity onPause");
		((RCUApplication)getApplication()).connectUtil().unregisterCallback();
	}

	@Override
	public void onStop() {
		super.onStop();
		Debug.d(TAG, "MainActivity onStop");
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.d(TAG, "MainActivity onDestroy");
        ((RCUApplication)getApplication()).connectUtil().Stop();
    }

    public void onSearch(View v) {
        // Click handler from the layout: it starts a search only for non-empty text, and the
        // analytics event is reported only when a search was started.
        if (mSearch.getText().toString().length() > 0) {
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("keyword", mSearch.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
            GaUtils.reportEvent("首頁", "節目搜尋", null, 0);
        }
    }

    public void onSetting(View v) {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(intent);
        GaUtils.reportEvent("首頁", "設定", null, 0);
    }

    private void setupButtons() {
        // A button missing from the layout is logged and skipped, so the other buttons are still
        // wired. position is copied into a final local so each anonymous listener keeps its own
        // index.
        for( int i = 0; i < BUTTON_ID.length; i++ ) {
            ImageView btn = (ImageView) findViewById(BUTTON_ID[i]);
            if ( null == btn ) {
                Debug.d(TAG,"error, can not findViewById");
                continue;
            }
            final int position = i;
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent;
                    // Reports one analytics event per button index. Indexes run 0 to 7 because
                    // BUTTON_ID has eight entries.
                    switch (position) {
                        case 0:
                            GaUtils.reportEvent("首頁", "專屬好康", null, 0);
                            break;
                        case 1:
                            GaUtils.reportEvent("首頁", "熱門推薦", null, 0);
                            break;
                        case 2:
                            GaUtils.reportEvent("首頁", "節目時刻表", null, 0);
                            break;
                        case 3:
                            GaUtils.reportEvent("首頁", "超級錄影機", null, 0);
                            break;
                        case 4:
                            GaUtils.reportEvent("首頁", "影音播放", null, 0);
                            break;
                        case 5:
                            GaUtils.reportEvent("首頁", "機上盒連線", null, 0);
                            break;
                        case 6:
                            GaUtils.reportEvent("首頁", "電視遙控器", null, 0);
                            break;
                        case 7:
                            GaUtils.reportEvent("首頁", "語音控制", null, 0);
                            break;
                    }
                    // The target screen is chosen at click time from bTablet, using the same index
                    // in the matching class array.
                    if (bTablet) {
                        intent = new Intent(MainActivity.this, HD_BUTTON_CLASS[position]);
                        startActivity(intent);
                    } else {
                        intent = new Intent(MainActivity.this, BUTTON_CLASS[position]);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
      super.onConfigurationChanged(newConfig);
      Debug.d(TAG, "onConfigurationChanged");
    }

    /**
     * Only the unread-count reply is handled; message fetch and delete replies are ignored on this
     * screen.
     */
    class nsCallback implements NotificationServerCallback {
        @Override
        public void sd_get_msg_callback(String response) {
        }

        @Override
        public void sd_del_msg_callback(String response) {
        }

        @Override
        public void sd_get_unread_count_callback(String response) {
            final UnreadResponse res = UnreadResponse.parse(response);
            // Only a positive count is stored and shown. A null parse result or a count of 0
            // leaves both the cache and the badge unchanged. Because updateMessageCount queries
            // only when the cache is 0, this callback is the only place here that moves the cache
            // off zero.
            if (res != null && res.response.count > 0) {
                SharedPreferences pref =
                        MainActivity.this.getSharedPreferences("MessagePreference", MODE_PRIVATE);
                pref.edit().putInt("Notification", res.response.count).commit();
                // Updates the side menu's message entry before setting the home badge from the
                // same count.
                MainActivity.this.leftMenuUpdateMessage();
                mMessage.setText(String.format("%d", res.response.count));
                mMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drives the pairing chain: sd_register reply, then the paired box list, then the selected
     * box's public key, then a restart of the connection helper.
     */
    class psCallback implements PairingServerCallback {
        @Override
        public void sd_register_callback(String response) {
            Debug.d(TAG, "sd_register:" + response);
            // The box list is requested only when the reply parses and carries a non-empty
            // version; otherwise the pairing chain stops here.
            RegisterResponse res = RegisterResponse.parse(response);
            if (res != null) {
                final String version = res.response.version;;
                if (!TextUtils.isEmpty(version)) {
                    final SharedPreferences pref = getSharedPreferences("VersionPreference", MODE_PRIVATE);
                    String appversion = "";
                    try {
                        appversion = getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        Debug.e(TAG, "cannot get version", e);
                    }
                    Debug.d(TAG, "app version:" + appversion);
                    Debug.d(TAG, "current version:" + version);
                    // The upgrade prompt appears when the server version differs from the
                    // installed versionName and that version has not already been answered. Both
                    // buttons save it to VersionPreference, so each version is asked about once.
                    // For example, installed "1.2", server "1.3" and saved "" give a prompt; after
                    // either button, saved becomes "1.3". If the versionName lookup fails,
                    // appversion stays "" and any server version counts as different.
                    if (!version.equals(appversion)
                            && !pref.getString("version", "").equals(version)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(MainActivity.this.getString(R.string.notice))
                            .setMessage(String.format(MainActivity.this.getString(R.string.App_upgrade), version))
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    pref.edit().putString("version", version).commit();
                                    dialog.cancel();
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
                                    MainActivity.this.startActivity(intent);
                                }
                            })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                pref.edit().putString("version", version).commit();
                                dialog.cancel();
                            }
                        }).show();
                    }
                    // Refreshes the network state before reading the BSSID, so the list request
                    // uses the current access point.
                    mNetworkUtil.refresh();
                    mPS.sd_getPairedStbList(mSD, mNetworkUtil.getBSSID());
                }
            }
        }

        @Override
        public void sd_sendPairNumber_callback(String response) {
        }

        @Override
        public void sd_getPairedStbList_callback(String response) {
            Debug.d(TAG, "response:" + response);
            // An empty response is treated as the pairing server being unreachable. A reply that
            // parses but reports failure is only logged, and one that does not parse is dropped
            // silently.
            if (TextUtils.isEmpty(response)) {
                Debug.d(TAG, "Can not connect to Pairing Server ");
            } else {
                DeviceListResponse res = DeviceListResponse.parse(response);
                if (res != null) {
                    if (res.isSuccess()) {
                        // The manager's list is rebuilt from scratch from the server's device
                        // entries.
                        mSTBMan.clearList();
                        for (DeviceData data : res.response.device) {
                            mSTBMan.addSTB(data);
                        }
                        String bssid = mNetworkUtil.getBSSID();
                        // If the saved box is in the list for this BSSID, it is reselected
                        // directly. The steps then run in this order: store the selection, init
                        // RMS, stop the connection helper, update the menu name, mark the box as
                        // connecting, and request its public key.
                        if (mSTBMan.checkSaveSTBInfoinList(bssid)) {
                            mSTBMan.setSeletedSTBInfo();
                            ((RCUApplication)getApplication()).rms().initSTB(MainActivity.this);
                            ((RCUApplication)getApplication()).connectUtil().Stop();
                            MainActivity.this.leftMenuUpdateDeviceName();
                            mSTBMan.mSelectedSTB.bConnecting = true;
                            mPS.sd_getPublicKey(mSD, mSTBMan.mSelectedSTB.mSingleSN);
                        } else {
                            // Otherwise the saved selection is cleared. The candidates are boxes
                            // with mCtrlPerm > 0 whose BSSID equals the current one. With no
                            // candidates, nothing further happens and no box stays selected.
                            mSTBMan.clearSeletedSTBInfo();
                            MainActivity.this.leftMenuUpdateDeviceName();
                            Vector<STB> paired = mSTBMan.getList();
                            final Vector<STB> stblist = new Vector<STB>();
                            for (STB stb : paired) {
                                Debug.d(TAG, "Nane:" + stb.getName() + " BSSID:" + stb.mWifiBSSID);
                                if (stb.mCtrlPerm > 0 && TextUtils.equals(stb.mWifiBSSID, bssid)) {
                                    stblist.add(stb);
                                }
                            }
                            // With exactly one candidate, it is selected automatically and goes
                            // through the same steps as a saved box.
                            if (stblist.size() == 1) {
                                STB stb = stblist.get(0);
                                mSTBMan.selectSTB(stb);
                                mSTBMan.setSeletedSTBInfo();
                                ((RCUApplication)getApplication()).rms().initSTB(MainActivity.this);
                                ((RCUApplication)getApplication()).connectUtil().Stop();
                                MainActivity.this.leftMenuUpdateDeviceName();
                                mSTBMan.mSelectedSTB.bConnecting = true;
                                mPS.sd_getPublicKey(mSD, mSTBMan.mSelectedSTB.mSingleSN);
                            } else if (stblist.size() > 1) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Skips the dialog when the activity is finishing, since
                                        // showing a dialog on a finishing activity's window can
                                        // fail.
                                        if (!isFinishing()){
                                            String []list = new String[stblist.size()];
                                            int i = 0;
                                            for (STB stb : stblist) {
                                                list[i++] = stb.getName();
                                            }
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                            builder.setTitle("連線機上盒");
                                            // -1 preselects no item. Tapping an item selects that
                                            // box, runs the same steps as automatic selection and
                                            // closes the dialog, so no OK button is needed.
                                            builder.setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Debug.d(TAG, "stb_choice:" + which);
                                                    STB stb = stblist.get(which);
                                                    mSTBMan.selectSTB(stb);
                                                    mSTBMan.setSeletedSTBInfo();
                                                    ((RCUApplication)getApplication()).rms().initSTB(MainActivity.this);
                                                    ((RCUApplication)getApplication()).connectUtil().Stop();
                                                    MainActivity.this.leftMenuUpdateDeviceName();
                                                    mSTBMan.mSelectedSTB.bConnecting = true;
                                                    mPS.sd_getPublicKey(mSD, mSTBMan.mSelectedSTB.mSingleSN);
                                                    dialog.dismiss();
                                                }
                                            });
                                            // Cancel shows the same not-connected alert as
                                            // onConnectFailed, without touching mShowNotConnected.
                                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                  dialog.dismiss();
                                                  UIUtils.Alert(MainActivity.this, "注意", "尚未連線至機上盒，歡迎瀏覽節目時刻表、熱門推薦與專屬好康", false);
                                                }
                                            });
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        Debug.d(TAG, "8.3.    Get paired STB device list fail, result=" + res.response.result);
                    }
                }
            }
        }

        @Override
        public void sd_getPublicKey_callback(String response) {
            // On a successful key reply, the failure alert is allowed again. The key is stored on
            // the selected box and saved, then the connection helper is stopped and started again
            // after the key is saved. An empty response, a parse failure or a reported failure
            // leaves the connection as it was.
            if (TextUtils.isEmpty(response)) {
                Debug.d(TAG, "Can not connect to Pairing Server ");
            } else {
                GetPublicKeyResponse res = GetPublicKeyResponse.parse(response);
                if (res != null) {
                    if (res.isSuccess()) {
                        mShowNotConnected = false;
                        if (mSTBMan.mSelectedSTB != null) {
                            mSTBMan.mSelectedSTB.mKeyString = res.response.key_string;
                            mSTBMan.setSeletedSTBInfo();
                            ((RCUApplication)getApplication()).connectUtil().Stop();
                            ((RCUApplication)getApplication()).connectUtil().Start();
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mSTBMan.mSelectedSTB != null && !TextUtils.isEmpty(mSTBMan.mSelectedSTB.getName())) {
                                        Toast.makeText(MainActivity.this, "機上盒 " + mSTBMan.mSelectedSTB.getName() + " 連線中...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            Debug.d(TAG, "unknown error 1");
                        }
                    } else {
                        Debug.d(TAG, "8.4.    Get STB Public Key fail, result=" + res.response.result);
                    }
                }
            }
        }

        @Override
        public void sd_removePairedStb_callback(String response) {
        }
    }

    /**
     * Only suggestion replies are used on this screen; search results and connection errors are
     * ignored.
     */
    class ssCallback implements SearchServerCallback {
        @Override
        public void search_callback(final List<SearchProgram> programs) {}

        @Override
        public void connectException() {}

        @Override
        public void suggestion_callback(final String keyword, final List<String> Suggestions) {
            Debug.d(TAG, "keyword:" + keyword);
            Debug.d(TAG, "Suggestions:" + Suggestions.size());
            // The update is posted 500 ms later on mSearch, so it runs on the UI thread. The first
            // reply creates the adapter from a copy of the suggestions; later replies clear and
            // refill the same adapter. update_filter is then called on mSearch after each change.
            mSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    @SuppressWarnings("unchecked")
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) mSearch.getAdapter();
                    if (adapter == null) {
                        ArrayList<String> lst = new ArrayList<String>();
                        lst.addAll(Suggestions);
                        adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_dropdown_item_1line, lst);
                        mSearch.setAdapter(adapter);
                        mSearch.update_filter();
                        Debug.d(TAG, "update_filter1");
                    } else {
                        adapter.clear();
                        adapter.addAll(Suggestions);
                        mSearch.update_filter();
                        Debug.d(TAG, "update_filter2");
                    }
                    // The dropdown is forced open only for an empty keyword with results, and only
                    // while the activity is not finishing.
                    if (keyword.length()==0 && Suggestions.size() > 0 && !isFinishing()) {
                        Debug.d(TAG, "showDropDown");
                        mSearch.showDropDown();
                    }
                }
            }, 500);
        }
    }
}
