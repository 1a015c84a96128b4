/*
 * Stand-in for the sign-in/sharing service's native share dialog (Facebook SDK 3.x,
 * com.facebook.widget.FacebookDialog), which no registry serves here. There is no sharing app
 * behind the stand-in, so canPresentShareDialog answers false and callers take their fallback
 * (Session.openActiveSession); asking the builder for a dialog anyway throws.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /** A dialog call waiting for its activity result. */
    public static class PendingCall {
        PendingCall() {
        }
    }

    private static final String EXTRA_DID_COMPLETE = "didComplete";
    private static final String EXTRA_COMPLETION_GESTURE = "completionGesture";

    private FacebookDialog() {
    }

    /** No sharing app is installed with the stand-in, whatever the features asked for. */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public static boolean getNativeDialogDidComplete(Bundle result) {
        return result.getBoolean(EXTRA_DID_COMPLETE, false);
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(EXTRA_COMPLETION_GESTURE);
    }

    /** Never reached: build() gives no dialog to present. */
    public PendingCall present() {
        throw new IllegalStateException("no share dialog to present");
    }

    public static class ShareDialogBuilder {
        private final Activity mActivity;
        private final Bundle mParams = new Bundle();

        public ShareDialogBuilder(Activity activity) {
            mActivity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            mParams.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            mParams.putString("name", name);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            mParams.putString("picture", picture);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mParams.putString("description", description);
            return this;
        }

        public FacebookDialog build() {
            if (!canPresentShareDialog(mActivity, ShareDialogFeature.SHARE_DIALOG)) {
                throw new IllegalStateException("share dialog cannot be presented: " + mParams);
            }
            return new FacebookDialog();
        }
    }
}
