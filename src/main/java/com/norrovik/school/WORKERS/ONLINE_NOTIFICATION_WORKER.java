/*
 * Fetches messages newer than the last one seen, stores them in the Room database, and raises
 * notifications and a launcher badge. doWork reads the user id, the token and
 * LAST_MESSAGE_RECEIVED_ID from preferences; LOAD_NEW_MESSAGES posts them and blocks for the
 * reply. Each message addressed to this user or to -1 is copied into the M_ fields.
 * StoreDataToLocalDB builds its entities from those fields, and SET_SHORTCUT_BADGE sets
 * INT_UNREAD_COUNT before the notification reads it. After the loop, the last stored message id
 * becomes the next request's starting point.
 */
package com.norrovik.school.WORKERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Message_DAO;
import com.norrovik.school.DB_ROOM.Message_ENTITY;
import com.norrovik.school.DB_ROOM.Message_Summery_DAO;
import com.norrovik.school.DB_ROOM.Message_Summery_ENTITY;
import com.norrovik.school.NewMessageNotification;
import com.norrovik.school.R;

import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ONLINE_NOTIFICATION_WORKER extends Worker
{

    /**
     * SR, MSD and MD are assigned at the start of doWork and then used by the helper methods, so
     * those helpers can only run after that setup.
     */
    SharedPreferences SR;
    private static final String NETWORK_TAG = "ONLINE_NOTIFICATION";
    Message_Summery_DAO MSD ;
    Message_DAO MD ;
    
    // Temporary fields and variables for the received response data
    private String M_message_id;
    /**
     * These per-message values are reset and refilled on each loop pass; StoreDataToLocalDB reads
     * them instead of taking parameters.
     */
    private String M_sender_id;
    private String M_sender_aid;
    private String M_sender_token;
    private String M_sender_name;
    private String M_stu_id;
    private Date M_sending_time;
    private Date M_receiving_time;
    private String M_content;

    /**
     * Overwritten with the current user id even for messages addressed to -1, so both kinds are
     * filed under the same summary row and badge count.
     */
    private String M_receiver_id;

    /**
     * Every message handled here gets type 2, and the type is part of the key used to look up the
     * summary row.
     */
    private byte M_message_type;
    private char M_is_topic = 'f';


    /**
     * Reset to 0 for each message, and set by SET_SHORTCUT_BADGE to the user's unread total before
     * the notification reads it.
     */
    private int INT_UNREAD_COUNT;


    public ONLINE_NOTIFICATION_WORKER(Context appContext, WorkerParameters workerParams)
    {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        try
        {


            App_DB AppDatabase = App_DB.getInstance(getApplicationContext());

            MD = AppDatabase.getMessagesDAO();

            MSD = AppDatabase.getMessagesSummeryDAO();

            SR = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            String userID = "" ;
              // Falls back to -1 when no user is stored; messages whose receiver is -1 then match
              // on both checks below.
              userID= SR.getString("REF_USER_ID","-1");

            String token = "" ;
                token = SR.getString("TOKEN_ID","");
                // stop the worker if TOKEN is not available
                if(token.equals(""))
                {
                    return Result.failure();
                }

            String LAST_Message_ID = "";

            // Defaults to 0 when nothing has been received yet, so the first request sends 0 as
            // last_message_id.
            LAST_Message_ID = SR.getString("LAST_MESSAGE_RECEIVED_ID","0");

            // CALL THE NEW MESSAGES SERVICE

            String Str_response = LOAD_NEW_MESSAGES(getApplicationContext(), userID, token, LAST_Message_ID) ;

            JSONObject json_Resp_OBJ = new JSONObject(Str_response) ;

            // get throws when result is missing, which ends in the catch. The comparison is
            // case-sensitive, so the ERROR fallback string fails it and the run returns failure.
            if(json_Resp_OBJ.get("result").equals("OK"))
            {
                // When data is not an array, nothing is stored and LAST_MESSAGE_RECEIVED_ID stays
                // unchanged, yet the run still returns success.
                if(json_Resp_OBJ.get("data") instanceof  JSONArray)
                {
                    // EMPTY MESSAGE HAS "" ARRAY DEFINITION AS JSON

                    // get the json array of the row data
                    JSONArray J_Array_data = json_Resp_OBJ.getJSONArray("data");

                    for(int i=0; i < J_Array_data.length(); i++)
                    {
                        // get each message and store into local database
                        JSONObject CurrentMessages = J_Array_data.getJSONObject(i);

                        // Fields that are not read from the JSON below keep these values when
                        // stored: type 2, sender aid 0 and topic flag f.
                        INT_UNREAD_COUNT=0;
                        M_content = "";
                        M_stu_id = "";
                        M_sender_name = "";

                        M_message_type = 2;

                        M_sender_token = "0";

                        M_sender_aid = "0";

                        M_sender_id = "0";

                        M_receiver_id = "0";

                        M_message_id = "";

                        M_is_topic = 'f';

                        // A new Date is created on each pass because M_sending_time is later
                        // changed in place with setTime; the receiving time stays at the moment of
                        // processing.
                        M_sending_time = new Date();

                        M_receiving_time = new Date();

                        M_receiver_id = CurrentMessages.getString("M_RECEIVER_ID");

                        // Example: with userID 42, a message for 42 or for -1 is kept, and a
                        // message for 7 is skipped.
                        if(M_receiver_id.equals(userID) || M_receiver_id.equals("-1"))
                        {
                            M_receiver_id     = userID;
                            M_message_id    = CurrentMessages.getString("M_ID");
                            M_sender_id     = CurrentMessages.getString("M_SENDER_ID");
                            M_sender_token	= CurrentMessages.getString("M_TOKEN_ID");
                            M_sender_name	= CurrentMessages.getString("M_SENDER_NAME");
                            M_stu_id	    = CurrentMessages.getString("M_STU_ID");
                            M_content    	= CurrentMessages.getString("M_TEXT");
                            // M_TIMESTAMP is taken as milliseconds since the epoch. A non-numeric
                            // value throws and fails the whole run; earlier messages in the batch
                            // stay stored, and LAST_MESSAGE_RECEIVED_ID is not updated.
                            M_sending_time.setTime(Long.parseLong(CurrentMessages.getString("M_TIMESTAMP")));

                            // insert each message into the local database using ROOM/QUERY
                            StoreDataToLocalDB();

                            // IS_CHAT_STARTED and CHAT_SENDER_ID are read from preferences. A
                            // message from the sender of the open chat is stored but raises
                            // neither a badge nor a notification.
                            if(SR.getBoolean("IS_CHAT_STARTED",false))
                            {
                                 // show notification and set shortcut badge if chat is started with a different sender
                                if(!SR.getString("CHAT_SENDER_ID","").equals(M_sender_id)){

                                     SET_SHORTCUT_BADGE(M_receiver_id);
                                     // The sender id is parsed to an int for notify; a non-numeric
                                     // id throws and fails the run.
                                     NewMessageNotification.notify(getApplicationContext(), Integer.parseInt(M_sender_id), M_sender_name, M_content, INT_UNREAD_COUNT);

                                }

                            }
                            // no chat is started with a user, set shortcut badge and show notification
                            else
                            {
                                SET_SHORTCUT_BADGE(M_receiver_id);
                                NewMessageNotification.notify(getApplicationContext(), Integer.parseInt(M_sender_id), M_sender_name, M_content, INT_UNREAD_COUNT);

                            }
                        }
                    }

                    // The id is read from the database for this user, not from the response, and
                    // becomes last_message_id for the next fetch.
                    final String messageID = MD.getLastMessageID(userID).toString();
                // set LAST_MESSAGE_ID Reference To The local db ;
                    SR.edit().putString("LAST_MESSAGE_RECEIVED_ID", messageID).apply();
                }

            return Result.success();


            }
             else
             {
                 return Result.failure();
             }

        }   // end of try
        catch (Exception e)
        {
            return Result.failure();
        }
    }
    /**
     * Posts the user id, token and last id with a 10-second timeout per attempt and blocks on the
     * future. Any error returns the result ERROR string, which doWork treats as failure.
     */
    private String LOAD_NEW_MESSAGES(Context context, String user_ID, String token_ID, String LAST_Message_ID)
    {

        String LOC_URL = "" ;
        LOC_URL = context.getString(R.string.website_base_url) + "fcm/get_new_messages.php";
  
        // An earlier queued fetch is dropped before this one is added.
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests(NETWORK_TAG);


        try
        {

            JSONObject LOC_json_Obj = new JSONObject();

            LOC_json_Obj.put("na", "YOUR_API_KEY");

            LOC_json_Obj.put("app_version", 18);

            LOC_json_Obj.put("user_id", user_ID);

            LOC_json_Obj.put("token_id", token_ID);

            LOC_json_Obj.put("last_message_id", LAST_Message_ID);


            RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, LOC_URL, LOC_json_Obj, futureRequest, futureRequest);

            request.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            request.setTag(NETWORK_TAG);

            request.setShouldCache(false);

            AppSingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);

            JSONObject response = futureRequest.get();

            return response.toString();

        }
        catch (Exception e)
        {
            return "{'result':'ERROR'}";
        }
  
    }

    private void StoreDataToLocalDB()
    {

        App_DB DB = App_DB.getInstance(getApplicationContext());

        try
        {

            // The message insert and the summary insert or update run in one Room transaction, so
            // they are committed together or not at all. If the transaction throws, the catch
            // below absorbs it and doWork still goes on to badge and notify.
            DB.runInTransaction(() ->
            {
                 Message_ENTITY ME = new Message_ENTITY( M_message_id,
                                                        M_message_type,
                                                        (byte) 1,
                                                        M_sender_id ,
                                                        M_sender_aid,
                                                        M_sender_token,
                                                        M_sender_name,
                                                        M_receiver_id,
                                                        M_stu_id,
                                                        M_is_topic,
                                                        M_content,
                                                        "text",
                                                        M_sending_time,
                                                        M_receiving_time,
                                                        'f',
                                                        'f',
                                                        'f',
                                                        'f');


                 // The summary row is looked up by type, sender and receiver, so there is one row
                 // per conversation pair.
                 Message_Summery_ENTITY NSE

                         = MSD.getNSE(M_message_type, M_sender_id ,M_receiver_id);


                 MD.insert(ME);

                // A new conversation starts with unread count 1 for this message; an existing one
                // has its count increased by one.
                if(NSE==null)
                {// insert into News_summery

                    NSE = new Message_Summery_ENTITY(M_message_type,
                            M_sender_id,
                            M_receiver_id,
                            M_sender_name,
                            "",
                            1,
                            "",
                            M_receiving_time);

                    MSD.insert(NSE);
                }
                else
                {// increase count of unread messages for the messages with the same username
                    NSE.count_of_unread++;
                    MSD.update(NSE);

                }

            });

        }
        catch (Exception e)
        {
        }
    }

    // function for updating shortcut badge, called once new message is received

    private void SET_SHORTCUT_BADGE(String current_user){

            // Runs on the worker's own thread (doWork is off the main thread), so the count is
            // written before the caller's notify reads INT_UNREAD_COUNT.
                INT_UNREAD_COUNT = MSD.getBadgeOfShortcut(current_user);
                // Math.max keeps a negative total off the badge, but the notification still
                // receives the unclamped INT_UNREAD_COUNT.
                ShortcutBadger.applyCount(getApplicationContext(), Math.max(INT_UNREAD_COUNT,0));

    }

}
