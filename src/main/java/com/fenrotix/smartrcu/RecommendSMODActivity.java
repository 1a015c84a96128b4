/*
 * Shows the details of one SMOD item, whose id, name and poster URL arrive as intent extras, and
 * lets the user play it on the set-top box or share it. onCreate asks RecommendServer for the
 * item, and rsCallback fills the views on the UI thread and enables the play button. Tapping a
 * related item swaps the current fields and fetches again. Facebook sharing uses the native share
 * dialog when it can be shown; otherwise it opens a session, and onSessionStateChange posts a
 * status update once publish_actions is held. The requestShare and requestPublish flags tie those
 * steps together, and most user actions report a page code through RMS.changePage.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrcu.server.RecommendServer;
import com.fenrotix.smartrcu.server.RecommendServerCallback;
import com.fenrotix.smartrcu.struct.SMOD;
import com.fenrotix.smartrculibrary.common.Debug;

import java.util.Arrays;
import java.util.List;

public class RecommendSMODActivity extends ConnectSTBActivity {

	private final static String TAG = "RecommendSMODActivity";
	
	private LayoutInflater mInflater;
	/**
	 * Replies for the fetch arrive through rsCallback, which switches to the UI thread before
	 * touching views.
	 */
	private RecommendServer mRS = null;
	
	private String mMovieName = "";
	private String mMovieImageUrl = "";
	/**
	 * The service link and the param below stay empty until an item response succeeds, which is
	 * why the play button starts disabled.
	 */
	private String mServiceLink = "";
	private String mServiceParam = "";

	/**
	 * Id of the item now on screen. It is replaced when a related item is tapped, and every
	 * changePage call sends it.
	 */
	private String mID = "";
	private Button mMoviePlay = null;
	private RMS mRMS;
	
    private UiLifecycleHelper uiHelper;
    /**
     * Set when a fallback Facebook share waits for an open session with publish permission.
     * onSessionStateChange clears it after posting so that later state changes don't post twice.
     */
    private boolean requestShare = false;
    /**
     * Ensures publish permission is asked for only once per share attempt, even though the session
     * state can change several times while the request is pending.
     */
    private boolean requestPublish = false;
    /**
     * Routes every Facebook session state change, from opening or from a permission request, into
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_recommend_smod);

		// Only non-tablet layouts lose the sliding menu.
		if (!bTablet) {
			super.disableSlidingMenu();
		}

		super.setActionBarLeftBtnAsBack();
		super.onFinishSetContentView();
		
	    requestShare = false;
	    requestPublish = false;
	    
        // The helper has to see each lifecycle call; onResume, onPause, onActivityResult,
        // onSaveInstanceState and onDestroy below all forward to it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

		disableAd();
		mRMS = ((RCUApplication) getApplication()).rms();
		mRS = new RecommendServer(this, new rsCallback());
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMovieName = getIntent().getStringExtra("moviename");
		mMovieImageUrl = getIntent().getStringExtra("movieimageurl");
		// Any extra that is missing leaves its field null, and mID is then passed to the fetch
		// unchanged.
		mID = getIntent().getStringExtra("id");
		
		mMoviePlay = (Button) findViewById(R.id.smod_play);
		// Playing needs the service link and param from the response, so the button stays off
		// until getSMOD_item_callback enables it.
		mMoviePlay.setEnabled(false);
		mRS.getSMOD_item(mID);
		
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();

		tvCenter.setText((String) getText(R.string.title_activity_recommend_smod));
		tvRight.setText(getText(R.string.Recommend_share));
		leftMenuSetSelected(LeftMenu.ITEM_RECOMMEND);
	}

	// STB event
	@Override
	public void onConnected() {
		Debug.d(TAG, "onConnected");
	}

	@Override
	public void onConnectFailed(String reason, boolean isFinish) {
		Debug.d(TAG, "onConnectFailed " + "reason=" + reason);
	}
	
	@Override
	public void onResume(){
		Debug.d(TAG, "onResume");
	    super.onResume();
	    
	    // Re-runs the state handling for a session that opened or closed while the activity was
	    // paused, such as a pending login or permission result.
	    Session session = Session.getActiveSession();
	      if (session != null &&
	             (session.isOpened() || session.isClosed()) ) {
	         onSessionStateChange(session, session.getState(), null);
	    }
	    
    

	    uiHelper.onResume();
        // Reports the page code for the current item on every resume, including a return from
        // sharing.
        mRMS.changePage("12-9", mID, null);
	
	}

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The native share dialog's result comes back here, matched by the call tracked in
        // onFacebook. An error always shows the failure dialog.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Debug.e(TAG, "onActivityResult Error", error);
                mRMS.changePage("12-9", mID, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(RecommendSMODActivity.this);
				builder.setTitle(getString(R.string.done))
					.setMessage(getString(R.string.Recommend_share_facebook_fail))
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
         
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Debug.i(TAG, "onActivityResult Success!");
                mRMS.changePage("12-9", mID, null);
               String msg = null;
                // A completed dialog whose gesture is "post" means success, and any other gesture,
                // null included, counts as a cancel. A dialog that did not complete counts as
                // failure.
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
                
				AlertDialog.Builder builder = new AlertDialog.Builder(RecommendSMODActivity.this);
				builder.setTitle(getString(R.string.done))
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();

            }
        });
    }
	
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
    public void onDestroy() {
        super.onDestroy();
        Debug.d(TAG, "onDestroy");
        uiHelper.onDestroy();
		// Closing and clearing the token after the helper is torn down means the next fallback
		// share must log in and open a session again.
		Session session = Session.getActiveSession();
		if(session != null)
		{
	        session.closeAndClearTokenInformation();
		}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
    
    public void onFacebook(){
    	Debug.d(TAG, "onFacebook");
    	// Reports the Facebook share choice under the share page code before either path runs.
    	mRMS.changePage("12-10", mID, "fb");

    	//share
    	if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            ((RCUApplication) getApplication()).connectUtil().getSTBManager();

            String link = getString(R.string.Share_web_kbro);
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
            	.setLink(link)
            	.setName(getString(R.string.SMOD_share_title_format))
            	.setPicture(getString(R.string.Share_web_icon))
            	.setDescription(String.format(getString(R.string.SMOD_share_format), mMovieName) )
                .build();
            // Tracking the pending call lets uiHelper match the result in onActivityResult with
            // this dialog.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else { // Fallback: open a session and post a status update once publish permission is granted
        	// Without the native share dialog, a session is opened instead. The actual post
        	// happens later in onSessionStateChange, once the session is open and holds
        	// publish_actions. Each share attempt may ask for that permission once again.
        	requestPublish = false;
        	Session.openActiveSession(this, true, callback);
        	requestShare = true;
        }
    }
    
    public void onEmail(){
    	Debug.d(TAG, "onEmail");
    	// Reports the mail share choice, as onFacebook and onSMS do with their own tags.
    	mRMS.changePage("12-10", mID, "mail");

    	   Intent email = new Intent(android.content.Intent.ACTION_SEND);
    	   // The message/rfc822 type narrows the chooser to apps that handle email. The body is
    	   // the item text followed by the app text.
    	   email.setType("message/rfc822");
    	   email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.SMOD_share_title_format));
    	   email.putExtra(Intent.EXTRA_TEXT, 
 	    		   String.format(getString(R.string.SMOD_share_format), mMovieName) +
    		   getString(R.string.Share_app));
    	   startActivity(android.content.Intent.createChooser(email, getString(R.string.Recommend_share)));
    	 }
    
    public void onSMS(){
    	Debug.d(TAG, "onSMS");
    	mRMS.changePage("12-10", mID, "sms");

		// An ACTION_VIEW intent with the MMS-SMS type and an sms_body extra opens a messaging app
		// with the text already filled in.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);   
		sendIntent.putExtra("sms_body", 
 	    		   String.format(getString(R.string.SMOD_share_format), mMovieName) +
	    		   getString(R.string.Share_app)); 
		sendIntent.setType("vnd.android-dir/mms-sms");   
		startActivity(sendIntent);
    }
    
	@Override
	public void onClickNavigateRight(View v) {
		// Builds the share picker on each tap. Every button dismisses the picker before it starts
		// its share, so the picker doesn't stay under the next screen.
		final Dialog sharedialog= new Dialog(this);
		sharedialog.setContentView(R.layout.dialog_share);
		sharedialog.setTitle(R.string.Recommend_share);
		Button buttonFacebook = (Button) sharedialog.findViewById(R.id.button_facebook);
		buttonFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharedialog.dismiss();
				onFacebook();
			}
			
		});
		Button buttonEmail = (Button) sharedialog.findViewById(R.id.button_email);
		buttonEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharedialog.dismiss();
				onEmail();
				
			}
			
		});
		Button buttonSms = (Button) sharedialog.findViewById(R.id.button_sms);
		buttonSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharedialog.dismiss();
				onSMS();
			}
			
		});
		sharedialog.show();
        Debug.d(TAG, "onClickNavigateRight");
	}
	
	/**
	 * Does nothing unless checkNeedConnectSTB returns true. It then sends the stored service link
	 * and param as an event to the box and opens the remote control screen; the phone version
	 * passes page 2.
	 */
	public void onPlay(View v){
        if (checkNeedConnectSTB()) {
        	mRMS.changePage("12-11", mID, null);
        	((RCUApplication) getApplication()).connectUtil().getSTBClient().sendEvent_Event(mServiceLink, mServiceParam);

			if (bTablet) {
				Intent intent = new Intent(this, RCUActivity_HD.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, RCUActivity.class);
				intent.putExtra("page", 2);
				startActivity(intent);
			}
        }
	

	}
	
	/**
	 * Fills the "see other" row from smod.recommend, removing the old views first so that a
	 * refresh doesn't add duplicates. Each entry shows the default image until Glide loads its
	 * poster.
	 */
	private void setOthers(final SMOD smod){
		LinearLayout smod_seeother = (LinearLayout) findViewById(R.id.smod_seeother);
		smod_seeother.removeAllViews();
		for (final SMOD other: smod.recommend){
			
			View v = mInflater.inflate(R.layout.list_recommend_item, null);
			ImageView iv = (ImageView) v.findViewById(R.id.ItemImage);
			TextView tv = (TextView) v.findViewById(R.id.ItemText);
			
			iv.setImageResource(R.drawable.default_smod);
			Glide.with(getBaseContext())
			.load(other.poster)
			.crossFade()
			.into(iv);
			iv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping swaps name, poster, id and the play state over to that item and
					// fetches it again, so the screen reloads in place and reports the new page.
					Debug.d(TAG, "click:" + other.id);
					mMovieName = other.name;
					mMovieImageUrl = other.poster;
					mID = other.id;
					mMoviePlay.setEnabled(false);

					//refresh
					mRS.getSMOD_item(mID);
					mRMS.changePage("12-9", mID, null);
				}
				
			});
			tv.setText(other.name);
			
			smod_seeother.addView(v);
		}
	}
	

	
    // Server response
	
	
	class rsCallback implements RecommendServerCallback {

		@Override
		public void getSMOD_list_callback(String response) {
			
		}

		/**
		 * A null or empty response, a failed parse, or a parsed item with a non-null result field
		 * all lead to the same error alert with code R3003. Only the success path changes views,
		 * and it does so on the UI thread.
		 */
		@Override
		public void getSMOD_item_callback(String response){
			if (response != null && !response.isEmpty()){
				final SMOD smod = SMOD.parse(response);
				if (smod != null && smod.result == null){
					RecommendSMODActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mServiceLink = smod.serviceLink;
							mServiceParam = smod.serviceParam;
							mMoviePlay.setEnabled(true);
							((TextView)findViewById(R.id.smod_title)).setText(smod.name);
							((TextView)findViewById(R.id.smod_director)).setText(smod.director);
							((TextView)findViewById(R.id.smod_company)).setText(smod.cp1 + ": " + smod.prices + " " + getString(R.string.SMOD_dollor));
							((TextView)findViewById(R.id.smod_language)).setText(smod.languageChi);
							((TextView)findViewById(R.id.smod_type)).setText(smod.genreChi);
							((TextView)findViewById(R.id.smod_length)).setText(smod.length + " " + getString(R.string.SMOD_minute));
							((TextView)findViewById(R.id.smod_info)).setText(getString(R.string.SMOD_info) + "\n" + smod.description);
							((TextView)findViewById(R.id.smod_actor)).setText(smod.actor);
							((ImageView)findViewById(R.id.smod_image)).setImageResource(R.drawable.default_smod);
							// Loads mMovieImageUrl, taken from the intent or the tapped related
							// item, and not a field of the parsed response.
							Glide.with(getBaseContext())
								.load(mMovieImageUrl)
								.crossFade()
								.into((ImageView)findViewById(R.id.smod_image));
							setOthers(smod);
						}});
				}else{
					UIUtils.AlertError(RecommendSMODActivity.this, getString(R.string.error), getString(R.string.smod_get_item_error_01),
							true, "R3003");
				}
				
			}	
			else {
				UIUtils.AlertError(RecommendSMODActivity.this, getString(R.string.error), getString(R.string.smod_get_item_error_01),
						true, "R3003");
				Debug.d(TAG, "null reponse");
			}
		}

		@Override
		public void getHOT_list_callback(String response) {
			
		}

		@Override
		public void getRecommend_list_callback(String response) {
			
		}

		@Override
		public void getMovie_list_callback(String response) {
			
		}
	}

    /**
     * Called from the session callback and from onResume. Once the session is open and holds
     * publish_actions, a pending share is posted as a status update. Without that permission it is
     * asked for once, on the UI thread, and the updated session comes back through this method. A
     * closed session reports the item page again.
     */
    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        if (session != null) {
        	Debug.d(TAG, "state:" + state.toString());
        	if(exception != null){
        		Debug.d(TAG, "exception:" + exception.toString());
        	}
            if (session.isOpened()) {
            	Debug.d(TAG, "onSessionStateChange session is opened");
            	
            	Debug.d(TAG, "requestShare=" + requestShare);
            	List<String> permissions = session.getPermissions();
            	Debug.d(TAG, "permissions:" + permissions.toString());
            	// Fixed list holding publish_actions, checked with containsAll against the
            	// session's granted permissions.
            	final List<String> needpermissions = Arrays.asList("publish_actions");
            	if (permissions.containsAll(needpermissions)){
            		if (requestShare){
                        // The status text is the same as the email and SMS body: the item text
                        // with the movie name, then the app text.
                        String message = String.format(getString(R.string.SMOD_share_format), mMovieName)
                        		+ getString(R.string.Share_app); 
                        Request request = Request.newStatusUpdateRequest(
                                Session.getActiveSession(), message, 
                                mFacebookRequestCallback);
                        Request.executeBatchAsync(request);
                        // Both flags are cleared right after the request is queued, so a later
                        // state change won't post again and a new share attempt can ask for
                        // permission again.
                        requestShare = false;
                    	requestPublish = false;
            		}
            	}
            	else
            	{
            		RecommendSMODActivity.this.runOnUiThread(new Runnable() {

        				@Override
        				public void run() {
        	            	Debug.d(TAG, "requestPublish:" + requestPublish);
                        	// requestPublish is read and set on the UI thread, so repeated state
                        	// changes before the grant don't start a second permission request.
                        	if(!requestPublish){
                        		requestPublish = true;
                	            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(RecommendSMODActivity.this, needpermissions);
                	            session.requestNewPublishPermissions(newPermissionsRequest);
                        	}		       
        				}});

            	}      
           }
            if (session.isClosed()) {
            	Debug.d(TAG, "onSessionStateChange session is closed");
            	mRMS.changePage("12-9", mID, null);
            }
        }
    }

    /**
     * Result of the fallback status post. It reports the item page again and then shows a failure
     * dialog if the response carries an error, otherwise a success dialog.
     */
    private Request.Callback mFacebookRequestCallback = new Request.Callback() {      
        @Override
        public void onCompleted(Response response) {
        	Debug.d(TAG, "response:" + response.toString());
            mRMS.changePage("12-9", mID, null);
            if(response.getError() != null)
            {
				AlertDialog.Builder builder = new AlertDialog.Builder(RecommendSMODActivity.this);
				builder.setTitle(getString(R.string.done))
					.setMessage(getString(R.string.Recommend_share_facebook_fail))
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();   
            }
            else
            {
                // On success the graph object's "id" property, the id of the new post, is only
                // logged.
                String uploadResponse = (String)response.getGraphObject().getProperty("id");
                Debug.d(TAG, "uploadResponse:" + uploadResponse);
				AlertDialog.Builder builder = new AlertDialog.Builder(RecommendSMODActivity.this);
				builder.setTitle(getString(R.string.done))
					.setMessage(getString(R.string.Recommend_share_facebook_success))
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();   	
            	
            }
         }                  
    };

}
