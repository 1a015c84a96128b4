/*
 * Handles incoming Google Cloud Messaging broadcasts. For a RECEIVE intent that is neither a send
 * error nor a deleted-messages notice, it adds the "count" extra to a running total kept in the
 * "MessagePreference" preferences. It posts a notification with the "alert" text when that text is
 * present, saves the new total, and broadcasts a message-update action. REGISTRATION intents are
 * only logged. sendNotification posts a notification that opens MainActivity and sets launcher
 * badges to the total.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenrotix.smartrculibrary.common.BadgeUtil;
import com.fenrotix.smartrculibrary.common.Debug;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "GcmBroadcastReceiver";
    private NotificationManager mNotificationManager;
    /**
     * Set at the start of each onReceive; sendNotification reads it, so it may only run after that
     * assignment.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.i(TAG, "GcmBroadcastReceiver:" + intent.getAction());

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        mContext = context;

        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            String messageType = gcm.getMessageType(intent);

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Debug.d(TAG, "Send error: " + intent.getExtras().toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Debug.d(TAG, "Deleted messages on server: " + intent.getExtras().toString());
            } else {
                String msg = intent.getStringExtra("alert");
                String count = intent.getStringExtra("count");

                // A missing or non-numeric count is logged and leaves icount at 0, so the stored
                // total does not change.
                int icount = 0;
                try {
                    icount = Integer.parseInt(count);
                }catch(Exception e){
                    Debug.e(TAG, "parse count", e);
                }

                SharedPreferences messagePreference = context.getSharedPreferences(
                        "MessagePreference", Context.MODE_PRIVATE);
                int savedcount = messagePreference.getInt("Notification", 0);
                // For example, a saved total of 3 and a count of "2" give 5, which becomes the
                // badge and the new stored total.
                icount+=savedcount;

                // The total is saved even when there is no alert text, but then no notification or
                // badge update happens.
                if (msg != null) sendNotification(msg, icount);
                Debug.d(TAG, intent.getExtras().toString());
                Debug.d(TAG, msg);
                // commit writes synchronously, so the new total is stored before the update
                // broadcast goes out.
                messagePreference.edit().putInt("Notification", icount).commit();

                //get updated message with background
                Intent updateIntent = new Intent("com.fenrotix.smartrcu.message.update");
                context.sendBroadcast(updateIntent);

            }
        }else if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            Debug.d(TAG, intent.getExtras().toString());
        }
        // Reports success as the result code of the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }

    private void sendNotification(String msg, int badge) {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // This intent is executed when the user clicks the notification,
        Intent intent = new Intent(mContext, MainActivity.class);
        // MainActivity receives a true "Notification" extra when opened from the notification.
        intent.putExtra("Notification", true);

        // Request code 0 and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("HomePlay")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        builder.setContentIntent(contentIntent);


        Notification notification = builder.build();
        // Adds lights, removal when tapped, and a single alert even when a notification with the
        // same id is replaced.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

        // The fixed id 1 makes each new message replace the previous notification instead of
        // stacking.
        mNotificationManager.notify(NOTIFICATION_ID, notification);

        // set counting num to notification icon for HTC,SONY,Samsung
        BadgeUtil.setHTCBadge(mContext, badge);
        BadgeUtil.setSonyBadge(mContext, badge);
        BadgeUtil.setSamsungBadge(mContext, badge);

    }


}
