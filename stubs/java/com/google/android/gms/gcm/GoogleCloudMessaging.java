/*
 * Stand-in for the push service's client library (Google Cloud Messaging, part of Google Play
 * services), which no registry serves here. It holds only what MainActivity and
 * GcmBroadcastReceiver call: getInstance, register, getMessageType and the message type
 * constants. No network is used: register() derives the registration token from the app's package
 * name, the device id and the sender ids, so the same app on the same device with the same sender
 * always gets the same token.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new GoogleCloudMessaging(app);
        }
        return sInstance;
    }

    /**
     * Returns "<package>:<uuid>", the uuid being a name-based UUID of
     * "<package>|<ANDROID_ID>|<sender ids joined by ','>".
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        String packageName = mContext.getPackageName();
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String name = packageName + "|" + deviceId + "|" + String.join(",", senderIds);
        return packageName + ":" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A RECEIVE intent without a "message_type" extra is a normal message; any other intent has
     * no message type.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
