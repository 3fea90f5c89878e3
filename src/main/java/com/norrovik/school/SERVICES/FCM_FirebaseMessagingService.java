/*
 * Handles Firebase Cloud Messaging events for the app. A new token is saved to the SCHOOL
 * preferences, the topic subscription is redone and the token is passed to FCM.SEND_REFRESH_DATA.
 * A data message is parsed key by key into the M_ fields, filtered by receiver, and handed to
 * StoreDataToLocalDB, which writes the message and its per-sender summary in one Room transaction.
 * Unless a chat with the same sender is open, SET_SHORTCUT_BADGE then refreshes INT_UNREAD_COUNT
 * and the launcher badge, and that count goes to NewMessageNotification.notify.
 */
package com.norrovik.school.SERVICES;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Message_DAO;
import com.norrovik.school.DB_ROOM.Message_ENTITY;
import com.norrovik.school.DB_ROOM.Message_Summery_DAO;
import com.norrovik.school.DB_ROOM.Message_Summery_ENTITY;
import com.norrovik.school.NewMessageNotification;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.FCM;

import java.util.Date;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FCM_FirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Reassigned on every callback before use, so code reached from onMessageReceived relies on it
     * having been set there.
     */
    SharedPreferences SR;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Written by SET_SHORTCUT_BADGE and read when a notification is built, so it must be refreshed
     * before notifying.
     */
    int INT_UNREAD_COUNT=0;
    String M_sender_name="";
    String M_stu_id="";
    String M_content="";
    byte M_message_type=0;
    byte M_sender_bran =0;
    /**
     * Each M_ field keeps its value between messages; a key missing from the next message leaves
     * the previous message's value in place.
     */
    long M_sender_id =0;
    long M_receiver_id =0;
    Date M_sending_time;
    Date M_receiving_time;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Each edit() commits separately and asynchronously through apply().
        SR=getSharedPreferences("SCHOOL",MODE_PRIVATE);
        SR.edit().putString("TOKEN_ID",token).apply();
        // Both flags are reset to false, so a new token counts as not yet sent and the topic as
        // not yet subscribed until the steps below succeed.
        SR.edit().putBoolean("REF_IS_TOKEN_SENT",false).apply();
        SR.edit().putBoolean("REF_IS_TOPIC_SUBSCRIBE",false).apply();
        // The subscription flag turns true only in the success listener, so a failed subscribe
        // leaves it false.
        FirebaseMessaging.getInstance().subscribeToTopic("Nawras").addOnSuccessListener(unused -> SR.edit().putBoolean("REF_IS_TOPIC_SUBSCRIBE",true).apply());

        FCM.SEND_REFRESH_DATA(getApplicationContext(),token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0)
        {
            // Both times start as the arrival time; only the sending time can be overwritten
            // below, from s_time.
            M_sending_time=new Date();
            M_receiving_time=new Date();
            SR=getSharedPreferences("SCHOOL",MODE_PRIVATE);
            // Read as a string and parsed later inside the try; the default "-1" is used when no
            // user id has been stored.
            String user_id=SR.getString("REF_USER_ID","-1");
            try {
                // A message without r_id keeps the receiver id from the previous message.
                if (data.containsKey("r_id"))
                    M_receiver_id=Long.parseLong(data.get("r_id"));
                // only messages for this user or broadcasts (-1) are handled
                if (M_receiver_id!=Long.parseLong(user_id)&&M_receiver_id!=-1) return;
                if (data.containsKey("m_t"))
                    M_message_type= Byte.parseByte(data.get("m_t"));
                // s_id is parsed as an int and widened into the long field, so a value beyond the
                // int range throws and ends handling silently.
                if (data.containsKey("s_id"))
                    M_sender_id= Integer.parseInt(data.get("s_id"));
                if (data.containsKey("s_name"))
                    M_sender_name=data.get("s_name");
                if (data.containsKey("stu_id"))
                    M_stu_id=data.get("stu_id");
                if (data.containsKey("m_c"))
                    M_content=data.get("m_c");
                // s_time is epoch milliseconds: for example "1000" sets M_sending_time to one
                // second after 1970-01-01 UTC.
                if (data.containsKey("s_time"))
                    M_sending_time.setTime(Long.parseLong(data.get("s_time")));
                // Any parse failure above throws before this line, so a malformed message is
                // dropped without being stored.
                StoreDataToLocalDB();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }


    private void sendNotification(String content) {

        // The builder is created once and kept in a field. Later calls change only the content
        // text and the number, so the title, intent and count text from the first build stay
        // fixed.
        if (notificationBuilder == null) {
            @SuppressLint("UnspecifiedImmutableFlag")

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText( content );


            Intent intent = new Intent(this, AC_CHAT.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent that opens AC_CHAT fire only once.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder =
                    new NotificationCompat.Builder(this,"11")
                            .setSmallIcon(R.drawable.school_sh)
                            .setContentTitle( "أكاديمية الواحة")
                            .setContentText("لديك "+ INT_UNREAD_COUNT +" اشعارات جديدة")
                            .setAutoCancel(true)
                            .setColor(0)
                            .setOnlyAlertOnce(true)
                            .setStyle(bigTextStyle)
                            .setSound(defaultSoundUri)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_MESSAGE)
                            .setContentIntent(pIntent);
        }
        else{
            notificationBuilder.setContentText(content).setNumber(6);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from( getApplicationContext() );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("11", "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
        // The fixed id 0 makes each notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID */, notificationBuilder.build());
    }

    /**
     * Any exception during storage or notification is swallowed, so a failed write shows nothing
     * to the user.
     */
    void StoreDataToLocalDB() {
        try {
            App_DB DB=App_DB.getInstance(getApplicationContext());
            Message_DAO messagesDAO = DB.getMessagesDAO();
            Message_Summery_DAO messagesSummeryDAO = DB.getMessagesSummeryDAO();
            // store the message and update the per-sender summary together
            DB.runInTransaction(() -> {

            Message_ENTITY ME = new Message_ENTITY
                    ("",M_message_type,(byte)1,M_sender_bran,M_sender_id,M_sender_name,M_receiver_id,
                            M_stu_id,'y',M_content,"text",M_sending_time,M_receiving_time,'f');

            // The summary row is keyed by message type, sender and receiver. It is looked up
            // before the insert, inside the same transaction.
            Message_Summery_ENTITY NSE = messagesSummeryDAO.getNSE(M_message_type, M_sender_id, M_receiver_id);
                messagesDAO.insert(ME);
                if (NSE==null) {
                    // First message for this key creates a summary row; later messages only
                    // increment count_of_unread on the existing row.
                    Message_Summery_ENTITY NMSE = new Message_Summery_ENTITY
                            (M_message_type,M_sender_id,M_receiver_id,M_sender_name,"",1,"",M_receiving_time);
                    messagesSummeryDAO.insert(NMSE);
                }

                else{
                    NSE.count_of_unread++;
                        messagesSummeryDAO.update(NSE);
                    }

            });if (!SR.getBoolean("IS_CHAT_STARTED",false))
            {
                // Notifies when no chat is open, or when the open chat's CHAT_SENDER_ID differs
                // from this sender; a message from the sender of the open chat is stored silently.
                SET_SHORTCUT_BADGE(messagesSummeryDAO,messagesDAO, M_receiver_id);
                NewMessageNotification.notify(getApplicationContext(),
                        (int) M_sender_id,M_sender_name,M_content, INT_UNREAD_COUNT);
            }
            else if (SR.getLong("CHAT_SENDER_ID",0)!= M_sender_id)
            {

                SET_SHORTCUT_BADGE(messagesSummeryDAO,messagesDAO, M_receiver_id);
                NewMessageNotification.notify(getApplicationContext(), (int) M_sender_id,M_sender_name,
                        M_content, INT_UNREAD_COUNT);
            }


        } catch (Exception ignored) {}
    }


    /**
     * The count is queried on the calling thread, so it is set before the notification reads it.
     * A negative count is shown as 0.
     */
    void SET_SHORTCUT_BADGE(Message_Summery_DAO DAO, Message_DAO dao, long receiver_id) {
        Runnable r = () -> {
            // The count is fetched per receiver id, so a broadcast stored with receiver -1 is
            // counted under -1.
            INT_UNREAD_COUNT = DAO.getbadgeofshortcut(receiver_id);
            if (INT_UNREAD_COUNT >= 0)
                ShortcutBadger.applyCount(getApplicationContext(), INT_UNREAD_COUNT);
            else
                ShortcutBadger.applyCount(getApplicationContext(), 0);

        };r.run();



    }


}
