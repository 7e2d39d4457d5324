/*
 * Builds auto-cancelling notifications and posts or cancels them through one cached
 * NotificationManager. getDefaulNotification sets fields directly on a Notification. The V11 and
 * V16 builders use Notification.Builder, finished with getNotification and build respectively, and
 * also set title, text and the tap intent. notify and cancel fetch the shared manager lazily. The
 * instance method close cancels everything and drops the cached manager, so the next call fetches
 * it again.
 */
package com.sylalix.sbs.electrombile.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Description: 通知栏帮助类
 */
public class NotificationUtil {
    /**
     * Shared by all calls and obtained from whichever context is passed in first.
     */
    private static NotificationManager mNtfManager;

    private static NotificationManager getNotificationManager(Context ctx) {
        if (mNtfManager == null) {
            // Fetched only once; later contexts reuse this manager.
            mNtfManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNtfManager;
    }

    public static final Notification getDefaulNotification(Context context,
                                                           Intent intent, int iconID, int tickerTextID,
                                                           int nfyTitleTextID, int nfyContentTextID) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        Notification notification = new Notification();
        notification.icon = iconID;
        notification.tickerText = context.getString(tickerTextID);
        // The timestamp is the moment the notification is built, not when it is posted.
        notification.when = System.currentTimeMillis();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it. OR-ing keeps any other
        // flags already set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Notification.Builder needs API 11, so callers must pick this builder by SDK level. The
     * annotation only silences the lint check.
     */
    @SuppressLint("NewApi")
    public static final Notification getV11Nofication(Context context,
                                                      Intent intent, int iconID, int tickerTextID,
                                                      int nfyTitleTextID, int nfyContentTextID) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        // getNotification is the API 11 way to finish the builder.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(iconID)
                .setTicker(context.getString(tickerTextID))
                .setContentTitle(context.getString(nfyTitleTextID))
                .setContentText(context.getString(nfyContentTextID))
                .setContentIntent(contentIntent).getNotification();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;

    }

    @SuppressLint("NewApi")
    public static final Notification getV16Nofication(Context context,
                                                      Intent intent, int iconID, int tickerTextID,
                                                      int nfyTitleTextID, int nfyContentTextID) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        // build() is the API 16 replacement for getNotification.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(iconID)
                .setTicker(context.getString(tickerTextID))
                .setContentTitle(context.getString(nfyTitleTextID))
                .setContentText(context.getString(nfyContentTextID))
                .setContentIntent(contentIntent).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;

    }

    public static final void notify(Context context, int id,
                                    Notification notification) {
        // The id identifies the notification: posting again with the same id replaces it, and
        // cancel with it removes it.
        getNotificationManager(context).notify(id, notification);
    }

    public static final void cancel(Context context, int id) {
        getNotificationManager(context).cancel(id);
    }


    /**
     * close is an instance method, yet it clears the static manager shared by every caller.
     */
    public void close() {
        if (mNtfManager != null) {
            mNtfManager.cancelAll();
            mNtfManager = null;
        }

    }

}
