package com.fenrotix.smartrculibrary.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the count badge on the app's launcher icon through the broadcasts that the HTC, Sony and
 * Samsung launchers listen for. Other launchers ignore them. A count of 0 clears the badge.
 */
public class BadgeUtil {
    private static final String TAG = "BadgeUtil";

    public static void setHTCBadge(Context context, int count) {
        ComponentName launcher = getLauncherComponent(context);
        if (launcher == null)
            return;

        Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        intent.putExtra("com.htc.launcher.extra.COMPONENT", launcher.flattenToShortString());
        intent.putExtra("com.htc.launcher.extra.COUNT", count);
        context.sendBroadcast(intent);
    }

    public static void setSonyBadge(Context context, int count) {
        ComponentName launcher = getLauncherComponent(context);
        if (launcher == null)
            return;

        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcher.getClassName());
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", launcher.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void setSamsungBadge(Context context, int count) {
        ComponentName launcher = getLauncherComponent(context);
        if (launcher == null)
            return;

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * The launchers key the badge on the activity that the launcher starts; null when the package
     * has none.
     */
    private static ComponentName getLauncherComponent(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            Debug.d(TAG, "no launcher activity, badge not set");
            return null;
        }
        return launch.getComponent();
    }
}
