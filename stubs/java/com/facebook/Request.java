/*
 * Stand-in for the sign-in/sharing service's Graph requests (Facebook SDK 3.x), which no registry
 * serves here. Nothing goes over the network: a status update needs an open session with an
 * account, which the stand-in never has, so each request completes with an error Response,
 * delivered to its callback on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final String mMessage;
    private final Callback mCallback;

    private Request(Session session, String message, Callback callback) {
        mSession = session;
        mMessage = message;
        mCallback = callback;
    }

    public static Request newStatusUpdateRequest(Session session, String message,
                                                 Callback callback) {
        return new Request(session, message, callback);
    }

    public static void executeBatchAsync(Request... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            final Response response = request.execute();
            if (request.mCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.mCallback.onCompleted(response);
                    }
                });
            }
        }
    }

    private Response execute() {
        String reason = (mSession == null || !mSession.isOpened())
                ? "the session is not open" : "there is no account to post with";
        return new Response(this, new Exception("status update not posted: " + reason), null);
    }

    @Override
    public String toString() {
        return "{Request: status update \"" + mMessage + "\"}";
    }
}
