/*
 * Posts and cancels the app's notice notification on the "default" channel. sendNotification
 * builds a notification titled with a NewsHeader's title; tapping it opens MessageItem2Activity
 * with that NewsHeader in the serializable extra "messageitem". cancel removes whatever is shown
 * under NOTIFICATION_ID. On Android O and above, both methods first register the "default" channel
 * with high importance, because a notification posted to an unregistered channel is not shown on
 * those versions.
 */
package com.android.tlkj.wuyou.polling;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.NewsHeader;
import com.android.tlkj.wuyou.ui.activity.MessageItem2Activity;

public class NotificationUtils {

    /**
     * Shared id used by NoticeService, so each post replaces the previous notice rather than
     * adding another.
     */
    public static final int NOTIFICATION_ID = 0;


    public static void cancel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default";
            String channelName = "默认通知";
            // Registering a channel id that already exists does not create a duplicate, so
            // repeating this on every call is allowed.
            nm.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        // Cancels the notice notification, which NoticeService posts with id 0 (NOTIFICATION_ID).
        nm.cancel(NOTIFICATION_ID);
    }

    public static void sendNotification(Context context, NewsHeader content, int notificationId) {
        // This channel id must match the id registered below for O and above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setContentTitle(content.title);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        Intent intent = new Intent(context, MessageItem2Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageitem", content);
		intent.putExtra("title", "详情");
		intent.putExtras(bundle);
		// SINGLE_TOP hands this intent to MessageItem2Activity if it is already on top, instead of
		// starting a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id is the request code, so each notification keeps its own PendingIntent;
        // FLAG_UPDATE_CURRENT only refreshes the extras of a notification posted again under its id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default";
            String channelName = "默认通知";
            nm.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        // A repeat call with the same notificationId replaces the visible notification.
        nm.notify(notificationId, builder.build());
    }
}
