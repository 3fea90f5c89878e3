/*
 * Loads a server-defined screen as JSON, renders it into the GC container and caches the last
 * response for offline use. Subclasses set NETWORK_TAG, WEB_REQUEST_URL and SR_URL before calling
 * super.onCreate, because onCreate calls GET_DATA at once. GET_DATA shows the cached copy under
 * SR_URL when offline and otherwise calls LOAD_DATA_FROM_NET, which cancels pending requests with
 * the same tag and posts a Volley request. VOLLEY_RESPONSE caches and displays the result, and
 * VOLLEY_ERROR shows a snackbar or the reload view. Pull-to-refresh and the reload view both run
 * the network load again.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.CLASSES.Dynamic.DYNAMIC_INFLATOR;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import org.json.JSONObject;

public abstract class AC_SYS__MASTER extends AC__MASTER {
    /**
     * NETWORK_TAG tags and cancels this screen's Volley requests, and SR_URL is the
     * SharedPreferences key for the cached response.
     */
    String NETWORK_TAG = "", WEB_REQUEST_URL = "", SR_URL = "";
    SwipeRefreshLayout SRL;
    View TABLE;
    View GC, V_RELOAD;
    ContentLoadingProgressBar PB;
    /**
     * Width of the table as first inflated, restored whenever the screen returns to portrait.
     */
    Integer INITIAL_TABLE_WIDTH = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getIntent().hasExtra("gender")) {
                // The gender extra defaults to 'm', so only an explicit 'F' or 'f' swaps the
                // masculine word in the title for the feminine form.
                if (Character.toString(getIntent().getCharExtra("gender", 'm')).equalsIgnoreCase("F"))
                    getSupportActionBar().setTitle(TB_TITLE.replace("الطالب", "الطالبة"));

            }
            // Must run before any use of SRL, GC, PB or V_RELOAD below.
            FIND_VIEWS();
            SRL.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
            GC.setVisibility(View.GONE);
            V_RELOAD.setVisibility(View.GONE);

            GET_DATA();

            HANDLE_EVENTS();
            if (Tools.IS_RTL(this)) PB.setRotationY(180);
        } catch (Exception e) {
            // Any setup failure is shown as a long toast instead of crashing the activity.
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // TABLE stays null until a response containing a TableLayout tagged "TBL" has been
        // displayed.
        if (TABLE != null) SET_TABLE_WIDTH();

    }

    void SET_TABLE_WIDTH() {
        // Portrait restores the inflated width; landscape stretches to screen width minus 20dp,
        // e.g. 1860px on a 1920px screen where 20dp comes to 60px.
        if (Tools.getScreenWidth() < Tools.getScreenHeight())
            TABLE.getLayoutParams().width = INITIAL_TABLE_WIDTH;
        else
            TABLE.getLayoutParams().width = Tools.getScreenWidth() - Tools.dpToPx(this, 20);
    }

    void FIND_VIEWS() {
        GC = findViewById(R.id.GC);
        PB = findViewById(R.id.PB);
        SRL = findViewById(R.id.SRL);
        V_RELOAD = findViewById(R.id.L_RELOAD);
    }

    void HANDLE_EVENTS() {
        SRL.setOnRefreshListener(() -> LOAD_DATA_FROM_NET());
        V_RELOAD.setOnClickListener(view -> LOAD_DATA_FROM_NET());

    }


    void GET_DATA() {
        // offline: show the cached response if there is one
        if (Tools.CHECK_CONNECTIVITY(this).equals("NOT_CONNECTED")) {
            String json = SR.getString(SR_URL, "");
            if (json.length() > 0) {
                try {
                    JSONObject JSON = new JSONObject(json);
                    DISPLAY_FROM_JSON(JSON);
                    PB.hide();
                } catch (Exception e) {
                }
            } else LOAD_DATA_FROM_NET();
        } else LOAD_DATA_FROM_NET();


    }

    void LOAD_DATA_FROM_NET() {
        // A manual load hides old content behind the progress bar, while a swipe refresh keeps the
        // content visible and relies on the swipe spinner.
        if (!SRL.isRefreshing()) {
            V_RELOAD.setVisibility(View.GONE);
            GC.setVisibility(View.GONE);

            PB.show();
        } else {
            V_RELOAD.setVisibility(View.GONE);
            PB.hide();
        }
        // Cancelling earlier requests with this tag means only the latest URL's response reaches
        // DISPLAY_FROM_JSON.
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
        VOLLEY_REQUEST(WEB_REQUEST_URL);
    }

    void VOLLEY_REQUEST(String url) {
        try {
            JSONObject JSON = new JSONObject();
            JSON.put("na", "YOUR_NETWORK_KEY");
            JSON.put("app_version", 18);
            JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, JSON, this::VOLLEY_RESPONSE, this::VOLLEY_ERROR);

            // 10-second timeout with default retries, and response caching is off so every call
            // reaches the server.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setTag(NETWORK_TAG);
            request.setShouldCache(false);
            AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception ignored) {
        }

    }

    void VOLLEY_RESPONSE(JSONObject JSON) {
        // The raw response is saved before display so a later offline GET_DATA with the same
        // SR_URL can show it.
        SR.edit().putString(SR_URL, JSON.toString()).apply();
        DISPLAY_FROM_JSON(JSON);

    }

    void VOLLEY_ERROR(VolleyError error) {
        PB.hide();
        if (SRL != null) SRL.setRefreshing(false);
        // Both branches act alike: visible content gets a snackbar over it, otherwise the reload
        // view appears.
        if (error instanceof NetworkError) {
            if (GC.getVisibility() == View.VISIBLE)
                Snackbar.make(GC, "لا يمكن الاتصال بالسيرفر", Snackbar.LENGTH_LONG).show();
            else V_RELOAD.setVisibility(View.VISIBLE);
        } else {
            if (GC.getVisibility() == View.VISIBLE)
                Snackbar.make(GC, "لا يمكن الاتصال بالسيرفر", Snackbar.LENGTH_LONG).show();
            else V_RELOAD.setVisibility(View.VISIBLE);
        }


    }

    void DISPLAY_FROM_JSON(JSONObject JSON) {

        ((ViewGroup) GC).removeAllViews();
        // The container is cleared first so repeated loads replace the content instead of adding
        // to it.
        DYNAMIC_INFLATOR.INFLATE(JSON, ((ViewGroup) GC));

        View TBL_VIEW = GC.findViewWithTag("TBL");
        if (TBL_VIEW instanceof TableLayout) {

            TABLE = TBL_VIEW;
            // The width is captured before SET_TABLE_WIDTH changes it, so portrait can restore it
            // later.
            INITIAL_TABLE_WIDTH = TBL_VIEW.getLayoutParams().width;
            SET_TABLE_WIDTH();

        }
        GC.setVisibility(View.VISIBLE);
        PB.hide();
        V_RELOAD.setVisibility(View.GONE);
        if (SRL != null) SRL.setRefreshing(false);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels in-flight requests so no callback touches this activity's views after it is
        // destroyed.
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
    }


}
