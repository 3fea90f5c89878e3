/*
 * Downloads one piece of app content in the background and caches it in default shared
 * preferences. doWork passes the content_code input to LOAD_CONTENT. LOAD_CONTENT posts a JSON
 * body with Volley and blocks on a RequestFuture until the reply arrives. doWork then stores the
 * reply's content string under a key equal to that code. A reply without content, a failed request
 * or unparsable text all end in Result.failure, which WorkManager does not retry.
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
import com.norrovik.school.R;

import org.json.JSONObject;

public class APP_CONTENT_WORKER extends Worker
{

    private static final String NETWORK_TAG = "APP_CONTENT";
    public APP_CONTENT_WORKER(Context appContext, WorkerParameters workerParams)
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
            JSONObject JsonResp;
            // This is null when the caller supplied no content_code; the URL then ends in
            // code=null.
            String content_code = getInputData().getString("content_code");

            SharedPreferences sr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            STR_Response = LOAD_CONTENT(getApplicationContext(), content_code);

            JsonResp = new JSONObject(STR_Response);

            if (JsonResp.has("content"))
            {
                sr.edit().putString(content_code, JsonResp.getString("content")).apply();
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

    private String LOAD_CONTENT(Context context, String content_code)
    {
        String LOC_URL =  context.getString(R.string.website_base_url) + "json/app_content.php?code="+content_code;

         AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests("GET_CONTENT");

        try
        {

            JSONObject LOC_json_Obj = new JSONObject();

            LOC_json_Obj.put("na", "YOUR_API_KEY");

            LOC_json_Obj.put("app_version", 18);

            LOC_json_Obj.put("support_html", "y");

            RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, LOC_URL, LOC_json_Obj, futureRequest, futureRequest);

            // Each attempt times out after 10000 ms, and Volley's default retry count and backoff
            // multiplier apply.
            request.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            request.setTag(NETWORK_TAG);

            request.setShouldCache(false);

            AppSingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);

            // get() blocks this thread until Volley delivers a response or an error. Blocking is
            // allowed because doWork runs off the main thread. An error arrives as an exception
            // and is handled by the catch below.
            JSONObject response = futureRequest.get();

            return response.toString();

        }
        catch (Exception e)
        {
            // This error object has no content key, so doWork's has check fails and the worker
            // returns failure.
            return "{'result':'ERROR','message':'"+e.getMessage()+ "'}";
        }

    }
}
