/*
 * Registers the device's messaging token with the server and updates its topic subscriptions,
 * recording progress as flags in default shared preferences. doWork fails at once when no TOKEN_ID
 * is stored. It then starts the unsubscribe from the old topic and the ALL2 subscribe; each sets
 * its flag only when Firebase reports success. It returns early when the token is already marked
 * as sent for app version 18. Otherwise SEND_REFRESH_DATA posts the token, user id and device id
 * and blocks for the reply, and an ok result records both the flag and the version.
 */
package com.norrovik.school.WORKERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import org.json.JSONObject;

public class FCM_TOKEN_REFRESH_WORKER extends Worker
{

    private static final String NETWORK_TAG = "FCM_TOKEN";
    public FCM_TOKEN_REFRESH_WORKER(Context appContext, WorkerParameters workerParams)
    {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        try
        {
            String STR_Response = "";

            SharedPreferences sr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


            // stop the worker if TOKEN is not available

                if(sr.getString("TOKEN_ID","").equals(""))
                {
                    return Result.failure();
                }


                // unsubscribe from the old topic

                if(!sr.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE",false))
                {
                    // The success listener runs later; doWork does not wait for it. If the task
                    // fails, the flag stays false and the next run tries again.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("Nawras")
                            .addOnSuccessListener(unused ->
                            {
                                sr.edit().putBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", true).apply();
                            });
                }


                if(!sr.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE",false))
                { // subscribe to the ALL2 topic

                    FirebaseMessaging.getInstance().subscribeToTopic("ALL2")
                            .addOnSuccessListener(unused -> {
                                sr.edit().putBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", true).apply();

                            });
                }


            // check if refresh of token already send

            int Online_app_version = sr.getInt("REF_ONLINE_APP_VERSION",0);

                // Both conditions must hold. Example: the flag is true but the stored version is 0
                // or any value other than 18, so the token is sent again.
                if(sr.getBoolean("REF_IS_TOKEN_SENT",false) && Online_app_version==18)
                {
                    return Result.success();
                }


            STR_Response = SEND_REFRESH_DATA(getApplicationContext(), sr.getString("TOKEN_ID",""));

            Log.d("Resp of refresh token",STR_Response);

            JSONObject responseJSONData = new JSONObject(STR_Response);

            // The comparison ignores case, so OK and ok both count. The fallback string from
            // SEND_REFRESH_DATA has result ERROR, so it leads to failure.
            if(responseJSONData.get("result").toString().equalsIgnoreCase("ok"))
            {
                sr.edit().putBoolean("REF_IS_TOKEN_SENT",true).apply();
                // The version is stored together with the flag so that the early return above
                // applies only while the version stays 18.
                sr.edit().putInt("REF_ONLINE_APP_VERSION",18).apply();
                return Result.success();
            }
            else
            {
                return Result.failure();
            }

        }
        catch (Exception e)
        {
            return Result.failure();
        }
    }

    // function and thread to send the refresh token

    private String SEND_REFRESH_DATA(Context context, String token)
    {
        SharedPreferences sr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String LOC_URL = "" ;

        String userID = "" ;

        LOC_URL = context.getString(R.string.website_base_url) + "fcm/refresh_token.php";

        // A still-queued earlier upload is dropped before the new one is added.
        AppSingleton.getInstance(context.getApplicationContext()).cancelPendingRequests(NETWORK_TAG);

        // Falls back to -1 when no user id is stored; the request is still sent with that value.
        userID = sr.getString("REF_USER_ID","-1");


        JSONObject LOC_json_Obj = new JSONObject();

        try
        {
            LOC_json_Obj.put("app_version", 18);

            LOC_json_Obj.put("USER_ID", userID);

            LOC_json_Obj.put("ANDROID_ID", Tools.GET_ANDROID_ID(context));

            LOC_json_Obj.put("TOKEN_ID", token);

            LOC_json_Obj.put("TYPE", "android");

            LOC_json_Obj.put("CAN_PULL", "Y");

            RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, LOC_URL, LOC_json_Obj, futureRequest, futureRequest);

            request.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            request.setTag(NETWORK_TAG);

            request.setShouldCache(false);

            AppSingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);

            // Blocks until Volley responds. A timeout after the retry policy's attempts, or a
            // server error, is thrown here and becomes the ERROR string below.
            JSONObject response = futureRequest.get();

            return response.toString();

        }
        catch (Exception e)
        {

            return "{'result':'ERROR'}";
        }

    }// end of retrieving response data from web service

}
