/*
 * Stand-in for the sign-in/sharing service's session (Facebook SDK 3.x), which no registry serves
 * here. The service is not rebuilt and the stand-in has no account, so a session never opens:
 * openActiveSession (with the login UI allowed) makes the new session the active one, puts it in
 * CLOSED_LOGIN_FAILED at once and tells its callbacks so on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Without the login UI and without a stored token nothing is opened, and null is returned. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
                                            StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session();
        session.addCallback(callback);
        sActiveSession = session;
        session.setState(SessionState.CLOSED_LOGIN_FAILED,
                new Exception("login failed: no account to log in with"));
        return session;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public SessionState getState() {
        return mState;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(mPermissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException(
                    "cannot request " + request.mPermissions + ": the session is not open");
        }
        mPermissions.addAll(request.mPermissions);
    }

    /** A session that is already closed stays as it is, and no callback is told. */
    public void closeAndClearTokenInformation() {
        mPermissions.clear();
        if (!isClosed()) {
            setState(SessionState.CLOSED, null);
        }
    }

    void addCallback(StatusCallback callback) {
        synchronized (mCallbacks) {
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    void removeCallback(StatusCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    private void setState(final SessionState state, final Exception exception) {
        mState = state;
        final List<StatusCallback> callbacks;
        synchronized (mCallbacks) {
            callbacks = new ArrayList<StatusCallback>(mCallbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, state, exception);
                }
            }
        });
    }
}
