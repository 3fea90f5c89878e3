/*
 * Posts, cancels and clears the app's new-message notifications. notify builds a high-priority
 * notification that opens AC_MAIN when tapped. On Android O and later it first registers a channel
 * whose id and name are both the title, so each distinct title gets its own channel. Each
 * notification is keyed by the fixed tag plus its message id, and cancel uses that key to remove
 * one notification.
 */
package com.norrovik.school;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norrovik.school.ACTIVITIES.AC_MAIN;

public class NewMessageNotification {
    private static final String NOTIFICATION_TAG = "NewMessage";

    /**
     * Posting again with the same MESSAGE_ID replaces the notification already shown, and
     * setOnlyAlertOnce keeps that update from alerting again. INT_UNREAD_COUNT becomes the
     * notification's count.
     */
    public static void notify(final Context context, int MESSAGE_ID, String TITLE, String MESSAGE, int INT_UNREAD_COUNT) {

        Intent main_act_intent = new Intent(context, AC_MAIN.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be sent only once. CLEAR_TOP brings an existing
        // AC_MAIN forward and closes the activities above it.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, main_act_intent, PendingIntent.FLAG_ONE_SHOT);


        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TITLE)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.sh)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(TITLE)
                .setContentText(MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setNumber(INT_UNREAD_COUNT)
                .setContentIntent(mainPendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);


        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Add logic for OREO
            NotificationChannel notificationChannel = new NotificationChannel(TITLE, TITLE, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);

            builder.setChannelId(TITLE);
            // Creating a channel with an id that already exists does not add a second one, so this
            // call can run on every notify.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(NOTIFICATION_TAG, MESSAGE_ID, builder.build());

    }

    public static void cancel(final Context context, int MESSAGE_ID) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_TAG, MESSAGE_ID);
    }

    /**
     * Removes all notifications the app has posted, whatever their tag or id.
     */
    public static void cancelAll(final Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
