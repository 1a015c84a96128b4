/*
 * Shows the details of one recommended program and lets the user find when it airs and share it.
 * Title, description, rating and image arrive as Intent extras. Once the base activity reports a
 * connection result, success or failure, a SearchServer query by program name fills the list, and
 * the first hit supplies the channel and time used in every share message. Tapping a row opens
 * EPGDialog. Sharing goes through a Facebook native dialog, a Facebook session that posts a status
 * update, email or SMS, and RMS.changePage reports each page and share step.
 */
package com.fenrotix.smartrcu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrcu.server.SearchServer;
import com.fenrotix.smartrcu.server.SearchServerCallback;
import com.fenrotix.smartrcu.struct.EPGParentalRatingTable;
import com.fenrotix.smartrcu.struct.SearchProgram;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Both base-class hooks, onConnected and onConnectFailed, start the same search, so the list is
 * filled whether or not the box connection succeeds.
 */
public class RecommendDetialActivity extends ConnectSTBActivity {

    private static final String TAG = "RecommendDetialActivity";

    /**
     * These start as empty strings, but onCreate overwrites them with getStringExtra, which
     * returns null for any extra the caller did not supply.
     */
    private String mProgramName = "";
    private String mImageUrl = "";
    private String mProgramRating = "";
    private String mProgramDesc = "";
    /**
     * Item id passed to every RMS.changePage call from this screen.
     */
    private String mID = "";

    private ListView lv;
    private LayoutInflater mInflater;
    private SearchServer mSS;
    /**
     * Stays null until the first search_callback. The three share methods do nothing while it is
     * null or empty.
     */
    private List<SearchProgram> mPrograms;
    private RMS mRMS;

    private UiLifecycleHelper uiHelper;

    /**
     * Set by onFacebook when no native share dialog is available. onSessionStateChange posts the
     * status update only while it is true, then clears it so later session changes do not post
     * again.
     */
    private boolean requestShare = false;
    /**
     * Ensures publish permission is requested at most once until the pending share is posted.
     * onFacebook and the post step reset it.
     */
    private boolean requestPublish = false;
    private thisAdapter mAdapter;

    /**
     * Holds the formatted time of the first search result, or empty when there are no results.
     * Only the scheduled share format uses it.
     */
    private String mProgramTime = "";
    private String mProgramChannel = "";
    /**
     * True when the first search result is airing now. Share messages then use the current format,
     * which leaves out the time.
     */
    private boolean bProgramCurrent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_detial);
        // The sliding menu is disabled only on phones; tablets keep it.
        if (!bTablet) {
            super.disableSlidingMenu();
        }
        super.setActionBarLeftBtnAsBack();
        super.onFinishSetContentView();

        requestShare = false;
        requestPublish = false;

        // This refers to the Session.StatusCallback field declared at the end of the class, which
        // is set during construction and so is already non-null here.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        disableAd();
        // Here callback names the inner SearchServerCallback class, not the field of the same name
        // used two lines above. Its search_callback fills mPrograms.
        mSS = new SearchServer(RecommendDetialActivity.this, new callback());
        // The RMS instance is shared through the application object and is used for every page
        // report on this screen.
        mRMS = ((RCUApplication) getApplication()).rms();

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //get Data
        mProgramName = getIntent().getStringExtra("programname");
        mImageUrl = getIntent().getStringExtra("imageurl");
        mProgramRating = getIntent().getStringExtra("programrating");
        mProgramDesc = getIntent().getStringExtra("programdesc");
        mID = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.detial_title)).setText(mProgramName);
        ((TextView) findViewById(R.id.detial_info)).setText(mProgramDesc);
        ((ImageView) findViewById(R.id.detail_rating)).setImageResource(EPGParentalRatingTable.getRatingResource
                (mProgramRating));

        // The row click handler works out each program's state again at click time, so a row
        // listed as upcoming opens as current once its start time has passed.
        lv = (ListView) findViewById(R.id.detial_program);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long
                    id) {
                // Clicks do nothing while the adapter is empty.
                if (lv.getAdapter().getCount() != 0) {
                    Debug.d(TAG, "show channel action on =" + position);
                    SearchProgram selected = (SearchProgram) lv.getItemAtPosition(position);

                    formatedTime ft = formatTime(selected.starttime, selected.endtime);
                    // A current program gets isCurrent, channel number, start time and channel
                    // types. An upcoming one gets end time and event id instead. Both pass service
                    // id, name and rating, with times in epoch seconds.
                    if (ft.isCurrent) {
                        //current program
                        Intent i = new Intent(RecommendDetialActivity.this, EPGDialog.class);
                        Bundle b = new Bundle();
                        b.putBoolean("isCurrent", true);
                        b.putString("channelnumber", String.valueOf(selected.channelnumber));
                        b.putString("serviceid", String.valueOf(selected.serviceid));
                        b.putString("programname", selected.programname);
                        b.putString("starttime", ft.db_style_starttime);
                        b.putString("programrating", selected.programrating);
                        // The channelType list is copied into a String array because a Bundle
                        // holds string arrays, not lists.
                        b.putStringArray("channeltype", selected.channelType.toArray(new String[0]));
                        i.putExtras(b);
                        startActivity(i);
                    } else {
                        //next program
                        Intent i = new Intent(RecommendDetialActivity.this, EPGDialog.class);
                        Bundle b = new Bundle();
                        b.putString("serviceid", String.valueOf(selected.serviceid));
                        b.putString("programname", selected.programname);
                        b.putString("starttime", ft.db_style_starttime);
                        b.putString("endtime", ft.db_style_endtime);
                        b.putString("eventid", selected.eventid);
                        b.putString("programrating", selected.programrating);
                        i.putExtras(b);
                        startActivity(i);

                    }
                }
            }
        });


        // Glide loads the image URL from the extras into the header image with a cross-fade.
        Glide.with(getBaseContext())
                .load(mImageUrl)
                .crossFade()
                .into((ImageView) findViewById(R.id.detial_image));

    }

    /**
     * The centre of the action bar shows the title extra and the right button shows the share
     * label. search_callback hides that button when the search returns nothing.
     */
    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        tvCenter.setText(getIntent().getStringExtra("title"));
        tvRight.setText(getText(R.string.Recommend_share));

        leftMenuSetSelected(LeftMenu.ITEM_RECOMMEND);
    }

    /**
     * Reads the default nit and bat ids from the STBManager and searches by program name. The
     * final argument is the fixed string "0".
     */
    @Override
    public void onConnected() {
        Debug.d(TAG, "onConnected");
        STBManager stbMan = ((RCUApplication) getApplication()).connectUtil().getSTBManager();
        String nitid = stbMan.get_default_nit();
        String batid = stbMan.get_default_bat();
        mSS.search(nitid, batid, mProgramName, "0");
    }

    /**
     * Runs the same search as onConnected, so the screen is populated even after a failed
     * connection.
     */
    @Override
    public void onConnectFailed(String reason, boolean isFinish) {
        Debug.d(TAG, "onConnectFailed reason=" + reason);
        STBManager stbMan = ((RCUApplication) getApplication()).connectUtil().getSTBManager();
        String nitid = stbMan.get_default_nit();
        String batid = stbMan.get_default_bat();
        mSS.search(nitid, batid, mProgramName, "0");
    }

    /**
     * An already opened or closed Facebook session is fed through onSessionStateChange again. A
     * share left pending by requestShare can therefore be posted after returning from the login
     * screen.
     */
    @Override
    public void onResume() {
        Debug.d(TAG, "onResume");
        super.onResume();

        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }

        uiHelper.onResume();

        String title = getIntent().getStringExtra("title");
        // The page code depends on which recommendation list opened this screen: 12-6 when the
        // title equals the movie title resource, 12-3 otherwise.
        if (title.equals(getString(R.string.title_activity_recommend_movie))) {
            //Recommend_movie
            mRMS.changePage("12-6", mID, null);
        } else {
            //Recommend_drama
            mRMS.changePage("12-3", mID, null);
        }
    }

    /**
     * Results are forwarded to uiHelper so that a native share dialog started by onFacebook
     * reports back through the FacebookDialog.Callback below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
                                Bundle data) {
                // On a share-dialog error, the normal detail page is reported again and a
                // non-cancelable dialog shows the failure message.
                Debug.e(TAG, "onActivityResult Error", error);
                String title = getIntent().getStringExtra("title");
                if (title.equals(getString(R.string.title_activity_recommend_movie))) {
                    //Recommend_movie
                    mRMS.changePage("12-6", mID, null);
                } else {
                    //Recommend_drama
                    mRMS.changePage("12-3", mID, null);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(RecommendDetialActivity.this);
                builder.setTitle(getString(R.string.done))
                        .setMessage(getString(R.string.Recommend_share_facebook_fail))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Debug.i(TAG, "onActivityResult Success!");
                String title = getIntent().getStringExtra("title");
                if (title.equals(getString(R.string.title_activity_recommend_movie))) {
                    //Recommend_movie
                    mRMS.changePage("12-6", mID, null);
                } else {
                    //Recommend_drama
                    mRMS.changePage("12-3", mID, null);
                }

                String msg;
                // The message depends on how the dialog ended. A completed dialog with the "post"
                // gesture counts as success. A completed dialog with any other or no gesture
                // counts as cancel. A dialog that did not complete counts as failure.
                if (FacebookDialog.getNativeDialogDidComplete(data)) {
                    String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
                    if (gesture != null && gesture.equals("post")) {
                        msg = getString(R.string.Recommend_share_facebook_success);
                    } else {
                        msg = getString(R.string.Recommend_share_facebook_cancel);
                    }
                } else {
                    msg = getString(R.string.Recommend_share_facebook_fail);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(RecommendDetialActivity.this);
                builder.setTitle(getString(R.string.done))
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }

        });
    }


    /**
     * uiHelper must see pause and destroy to keep its pending dialog call and session in step with
     * the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The active Facebook session is closed and its token cleared when the activity is destroyed,
     * so the next visit starts logged out.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();

        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }


    /**
     * Builds a three-button share dialog. Each button dismisses the dialog before starting its own
     * share path.
     */
    @Override
    public void onClickNavigateRight(View v) {
        final Dialog sharedialog = new Dialog(this);
        sharedialog.setContentView(R.layout.dialog_share);
        sharedialog.setTitle(R.string.Recommend_share);
        Button b = (Button) sharedialog.findViewById(R.id.button_facebook);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedialog.dismiss();
                onFacebook();
            }
        });

        b = (Button) sharedialog.findViewById(R.id.button_email);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedialog.dismiss();
                onEmail();
            }
        });

        b = (Button) sharedialog.findViewById(R.id.button_sms);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedialog.dismiss();
                onSMS();
            }
        });

        sharedialog.show();

    }

    /**
     * Reports the share page, 12-7 for movies and 12-4 otherwise, tagged "fb", then uses the
     * native share dialog when the installed Facebook app supports it.
     */
    public void onFacebook() {
        Debug.d(TAG, "onFacebook");
        // search results may not have arrived yet
        if (mPrograms != null && mPrograms.size() > 0) {
            String title = getIntent().getStringExtra("title");
            if (title.equals(getString(R.string.title_activity_recommend_movie))) {
                //Recommend_movie
                mRMS.changePage("12-7", mID, "fb");
            } else {
                //Recommend_drama
                mRMS.changePage("12-4", mID, "fb");
            }


            if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                ((RCUApplication) getApplication()).connectUtil().getSTBManager();
                String capture_uri = getString(R.string.Share_web_kbro);
                String share_str;
                // The current-program format takes channel and name. The scheduled format also
                // takes the start-to-end time string.
                if (bProgramCurrent)
                    share_str = String.format(getString(R.string.Detial_share_current_format), mProgramChannel, mProgramName);
                else
                    share_str = String.format(getString(R.string.Detial_share_format), mProgramTime, mProgramChannel, mProgramName);
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                        .setLink(capture_uri)
                        .setName(getString(R.string.Detial_share_title_format))
                        .setPicture(getString((R.string.Share_web_icon)))
                        .setDescription(share_str)
                        .build();
                // The pending call is tracked so that onActivityResult can deliver its outcome
                // through uiHelper.
                uiHelper.trackPendingDialogCall(shareDialog.present());
            } else {
                // Without a native share dialog, a login session is opened and requestShare is
                // set. onSessionStateChange then posts the status update through the Graph request
                // once the session is open. Each share attempt may ask for publish permission once again.
                requestPublish = false;
                Session.openActiveSession(this, true, callback);
                requestShare = true;
            }
        }
    }

    /**
     * Reports the share page tagged "mail", then opens a chooser for apps that handle
     * message/rfc822. The body is the same share text as on Facebook with the Share_app text
     * appended.
     */
    public void onEmail() {
        Debug.d(TAG, "onEmail");
        if (mPrograms != null && mPrograms.size() > 0) {
            String title = getIntent().getStringExtra("title");
            if (title.equals(getString(R.string.title_activity_recommend_movie))) {
                //Recommend_movie
                mRMS.changePage("12-7", mID, "mail");
            } else {
                //Recommend_drama
                mRMS.changePage("12-4", mID, "mail");
            }


            final Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.Detial_share_title_format));
            if (bProgramCurrent)
                i.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.Detial_share_current_format), mProgramChannel, mProgramName) + getString(R.string.Share_app));
            else
                i.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.Detial_share_format), mProgramTime, mProgramChannel, mProgramName) + getString(R.string.Share_app));
            startActivity(Intent.createChooser(i, getString(R.string.Recommend_share)));
        }
    }

    /**
     * Reports the share page tagged "sms", then starts an ACTION_VIEW intent of type
     * vnd.android-dir/mms-sms with the message in the sms_body extra.
     */
    public void onSMS() {
        Debug.d(TAG, "onSMS");
        if (mPrograms != null && mPrograms.size() > 0) {
            String title = getIntent().getStringExtra("title");
            if (title.equals(getString(R.string.title_activity_recommend_movie))) {
                //Recommend_movie
                mRMS.changePage("12-7", mID, "sms");
            } else {
                //Recommend_drama
                mRMS.changePage("12-4", mID, "sms");
            }

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            if (bProgramCurrent)
                sendIntent.putExtra("sms_body", String.format(getString(R.string.Detial_share_current_format), mProgramChannel, mProgramName) + getString(R.string.Share_app));
            else
                sendIntent.putExtra("sms_body", String.format(getString(R.string.Detial_share_format), mProgramTime, mProgramChannel, mProgramName) + getString(R.string.Share_app));
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);

        }
    }

    /**
     * Receives search results. Only search_callback does any work; the suggestion and
     * connection-exception callbacks are empty.
     */
    class callback implements SearchServerCallback {

        @Override
        public void search_callback(List<SearchProgram> programs) {
            // The first result decides the channel, time and current flag used by every share
            // message. An empty result clears them and hides the share button.
            mPrograms = programs;
            if (mPrograms.size() > 0) {
                SearchProgram sp = mPrograms.get(0);
                formatedTime ft = formatTime(sp.starttime, sp.endtime);
                mProgramChannel = sp.channelname;
                mProgramTime = ft.time;
                bProgramCurrent = ft.isCurrent;
            } else {
                mProgramChannel = "";
                mProgramTime = "";
                bProgramCurrent = false;
                tvRight.setVisibility(View.GONE);
            }

            // A new adapter is built on each callback, replacing whatever list was shown before.
            setupListView();
        }

        @Override
        public void suggestion_callback(String keyword, List<String> Suggestions) {
        }

        @Override
        public void connectException() {
        }

    }

    /**
     * Each row shows channel number, channel name and program name, plus a now-playing marker when
     * the airing is current, with the time range on a second line.
     */
    class thisAdapter extends ArrayAdapter<SearchProgram> {

        public thisAdapter(Context context, int resource, int textViewResourceId, List<SearchProgram> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder h;
            final SearchProgram sp = this.getItem(position);
            // Recycled rows keep their ViewHolder in the view tag, so a view is inflated only when
            // there is no convertView to reuse.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.list_recommend_program_item, null);
                h = new ViewHolder(v);
                v.setTag(h);
            } else {
                v = convertView;
                h = (ViewHolder) v.getTag();
            }

            // The current state is computed again each time a row is bound, so the now-playing
            // marker follows the clock as the list scrolls.
            formatedTime ft = formatTime(sp.starttime, sp.endtime);
            TextView tname;
            if (ft.isCurrent) {
                tname = h.getProgramname();
                tname.setText(sp.channelnumber + " " + sp.channelname + " " + sp.programname + "(" + getString(R.string.nowplaying) + ")");
            } else {
                tname = h.getProgramname();
                tname.setText(sp.channelnumber + " " + sp.channelname + " " + sp.programname);
            }

            TextView timeInfo = h.getTimeinfo();
            timeInfo.setText(ft.time);

            return v;
        }

        /**
         * Finds each TextView on first access and caches it for later bindings of the same row.
         */
        private class ViewHolder {
            private View mRow;
            private TextView programname = null;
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

            public TextView getProgramname() {
                if (null == programname) {
                    programname = (TextView) mRow.findViewById(R.id.programname);
                }
                return programname;
            }
        }
    }

    private void setupListView() {
        // The ArrayAdapter is backed by mPrograms itself. The programname id passed here goes
        // unused because getView is overridden.
        mAdapter = new thisAdapter(this, R.layout.list_recommend_program_item, R.id.programname, mPrograms);
        lv.setAdapter(mAdapter);
    }

    /**
     * Result of formatTime: display string, start and end as epoch-second strings, and whether the
     * airing is in progress.
     */
    class formatedTime {
        String time;
        String db_style_starttime;
        String db_style_endtime;
        boolean isCurrent;
    }

    /**
     * Times are parsed as yyyyMMddHHmmss in GMT+8 and shown in the same zone. For example, a start
     * ending 203000 and an end ending 220000 give the start day as yyyy/MM/dd followed by "
     * 20:30~22:00". The end's date is not shown.
     */
    private formatedTime formatTime(String starttime, String endtime) {
        Date start = null;
        Date end = null;
        formatedTime ret = new formatedTime();
        SimpleDateFormat fromF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        fromF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat toF = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        toF.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat toF2 = new SimpleDateFormat("HH:mm", Locale.TAIWAN);
        toF2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {

            // If either string fails to parse, the exception is only logged. The string fields
            // stay null and isCurrent ends up false.
            start = fromF.parse(starttime);
            end = fromF.parse(endtime);
            ret.time = toF.format(start) + "~" + toF2.format(end);
            // Date.getTime is in milliseconds, so dividing by 1000 gives whole epoch seconds,
            // dropping any remainder.
            ret.db_style_starttime = String.valueOf(start.getTime() / 1000);
            ret.db_style_endtime = String.valueOf(end.getTime() / 1000);
        } catch (ParseException e) {
            Debug.e(TAG, "Exception", e);
        }

        Date now = new Date();
        // The interval is half-open: the program counts as current from its start up to, but not
        // including, its end.
        if (start != null && end != null && now.compareTo(start) >= 0 && now.compareTo(end) < 0) {
            ret.isCurrent = true;
        } else {
            ret.isCurrent = false;
        }
        return ret;
    }

    /**
     * Handles every Facebook session change, both from the StatusCallback and from onResume. A
     * closed session reports the detail page again. An open one either asks for publish permission
     * or posts the pending share.
     */
    private void onSessionStateChange(Session session,
                                      SessionState state, Exception exception) {
        if (session == null) return;

        Debug.d(TAG, "state:" + state.toString());
        if (exception != null)
            Debug.d(TAG, "exception:" + exception.toString());
        if (session.isClosed()) {
            Debug.d(TAG, "onSessionStateChange session is closed");
            String title = getIntent().getStringExtra("title");
            if (title.equals(getString(R.string.title_activity_recommend_movie))) {
                //Recommend_movie
                mRMS.changePage("12-6", mID, null);
            } else {
                //Recommend_drama
                mRMS.changePage("12-3", mID, null);
            }
        }

        if (session.isOpened()) {
            Debug.d(TAG, "onSessionStateChange session is opened");
            Debug.d(TAG, "requestShare=" + requestShare);
            List<String> permissions = session.getPermissions();
            Debug.d(TAG, "permissions:" + permissions.toString());
            // Posting a status update needs publish_actions. Without it, a permission request is
            // made, and the resulting state change comes back here with the permission granted.
            final List<String> needpermissions = Arrays.asList("publish_actions");
            if (!permissions.containsAll(needpermissions)) {
                // The request is made on the UI thread and guarded by requestPublish, so repeated
                // state changes during one share attempt trigger only one permission prompt.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Debug.d(TAG, "requestPublish:" + requestPublish);
                        if (!requestPublish) {
                            requestPublish = true;
                            Session.NewPermissionsRequest newPermissionsRequest = new Session
                                    .NewPermissionsRequest(RecommendDetialActivity.this, needpermissions);
                            session.requestNewPublishPermissions(newPermissionsRequest);
                        }
                    }
                });
            } else {
                // Runs only after onFacebook set requestShare. The message matches the email and
                // SMS text, including the Share_app suffix.
                if (requestShare) {
                    //do share request
                    String message;
                    if (bProgramCurrent)
                        message = String.format(getString(R.string.Detial_share_current_format), mProgramChannel, mProgramName) + getString(R.string.Share_app);
                    else
                        message = String.format(getString(R.string.Detial_share_format), mProgramTime, mProgramChannel, mProgramName) + getString(R.string.Share_app);

                    Request request = Request.newStatusUpdateRequest(
                            Session.getActiveSession(), message, mFacebookRequestCallback);
                    // The post runs asynchronously, and its result arrives in
                    // mFacebookRequestCallback.
                    Request.executeBatchAsync(request);

                    // Both flags are cleared right after sending, so a later open-session state
                    // change neither posts again nor asks for permission.
                    requestShare = false;
                    requestPublish = false;
                }
            }
        }
    }

    /**
     * Reports the detail page again, then shows a non-cancelable dialog: failure if the response
     * has an error, otherwise success after logging the id property of the new post.
     */
    private Request.Callback mFacebookRequestCallback = new Request.Callback() {
        @Override
        public void onCompleted(Response response) {
            Debug.d(TAG, "response:" + response.toString());

            String title = getIntent().getStringExtra("title");
            if (title.equals(getString(R.string.title_activity_recommend_movie))) {
                //Recommend_movie
                mRMS.changePage("12-6", mID, null);
            } else {
                //Recommend_drama
                mRMS.changePage("12-3", mID, null);
            }

            if (response.getError() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RecommendDetialActivity.this);
                builder.setTitle(getString(R.string.done))
                        .setMessage(getString(R.string.Recommend_share_facebook_fail))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {
                String uploadResponse = (String) response.getGraphObject().getProperty("id");
                Debug.d(TAG, "uploadResponse:" + uploadResponse);

                AlertDialog.Builder builder = new AlertDialog.Builder(RecommendDetialActivity.this);
                builder.setTitle(getString(R.string.done))
                        .setMessage(getString(R.string.Recommend_share_facebook_success))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    };

    /**
     * Session status callback shared by uiHelper and Session.openActiveSession. It forwards every
     * change to onSessionStateChange.
     */
    private Session.StatusCallback callback =
            new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    onSessionStateChange(session, state, exception);
                }
            };
}
