/*
 * Stand-in for the sign-in/sharing service's activity helper (Facebook SDK 3.x), which no
 * registry serves here. While the activity is resumed its status callback listens to the active
 * session. A share dialog call tracked here gets the activity result handed to the
 * FacebookDialog.Callback; since the stand-in can present no dialog, none is ever pending.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private final Session.StatusCallback mCallback;
    private FacebookDialog.PendingCall mPendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    /** No session or dialog call outlives the activity here, so there is nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(mCallback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(mCallback);
        }
    }

    public void onDestroy() {
    }

    /** Nothing to save, for the reason given at onCreate. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        mPendingCall = pendingCall;
    }

    /** A result with RESULT_OK and extras completes the pending call; any other result is an error. */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 FacebookDialog.Callback callback) {
        FacebookDialog.PendingCall call = mPendingCall;
        if (call == null || callback == null) {
            return;
        }
        mPendingCall = null;
        Bundle extras = data != null ? data.getExtras() : null;
        if (resultCode == Activity.RESULT_OK && extras != null) {
            callback.onComplete(call, extras);
        } else {
            callback.onError(call, new Exception("share dialog ended with result " + resultCode),
                    extras != null ? extras : new Bundle());
        }
    }
}
