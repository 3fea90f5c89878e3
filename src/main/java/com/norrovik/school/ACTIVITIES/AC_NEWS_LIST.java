/*
 * Shows school news in a RecyclerView, filled first from a JSON array cached under REF_LAST_NEWS
 * in SR and then from a POST to news_list.php. NEWS_LIST is the one list shared by the adapter,
 * the cache reader and the network response, and each fill clears it and re-adds the parsed
 * entries. A load starts at creation, on a swipe refresh or on a tap of the reload view. Each
 * response or Volley error hides the progress bar and stops the refresh spinner.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.norrovik.school.ADAPTERS.AD_NEWS;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.CLASSES.MarginItemDecoration;
import com.norrovik.school.DM.NEWS_ENTITY;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AC_NEWS_LIST extends AC__MASTER {

    /**
     * Handed to AD_NEWS at construction and again through setITEMS. It is refilled in place, and
     * its size tells the other methods whether anything is on screen.
     */
    private final List<NEWS_ENTITY> NEWS_LIST = new ArrayList<>();
    private ContentLoadingProgressBar PB;
    private AD_NEWS RV_NEW_ADAPTER;
    private RecyclerView RV;
    private SwipeRefreshLayout SRL;
    private CardView CARD_NO_DATA;
    private View V_RELOAD;
    /**
     * Stays false during the automatic first load, so network and timeout errors show no Snackbar.
     * A swipe refresh or reload tap sets it, and nothing clears it afterwards.
     */
    private boolean SHOW_ALERT = false;

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_news_list;
    }

    /**
     * TB_TITLE is assigned before super.onCreate so it already holds the title while AC__MASTER's
     * onCreate runs. The list and its adapter are wired before any load, so both the cache reader
     * and the network response can post into the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TB_TITLE = "الأنشطة والفعاليات المدرسية";
        super.onCreate(savedInstanceState);
        try {
            CARD_NO_DATA = findViewById(R.id.card_no_data);
            V_RELOAD = findViewById(R.id.L_RELOAD);
            SRL = findViewById(R.id.swipeToRefresh);
            SRL.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
            RV = findViewById(R.id.RV);
            LinearLayoutManager lm = new LinearLayoutManager(this);
            RV.setLayoutManager(lm);
            MarginItemDecoration vid = new MarginItemDecoration(0, Tools.dpToPx(this, 5));
            RV.addItemDecoration(vid);
            RV_NEW_ADAPTER = new AD_NEWS(Glide.with(this), NEWS_LIST, (byte) 2, this);
            RV.setAdapter(RV_NEW_ADAPTER);
            PB = findViewById(R.id.PB);
            PB.show();
            HANDLE_EVENTS();
            // Show the cached list first, then refresh it from the server
            if (SR.getString("REF_LAST_NEWS", "").length() > 0) {
                DISPLAY_NEWS_FROM_LOCAL();
                PB.hide();
                LOAD_NEWS_FROM_NET();
            } else {
                PB.show();
                LOAD_NEWS_FROM_NET();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Both user-started paths raise SHOW_ALERT before loading, so network or timeout failures get
     * a Snackbar only on loads the user asked for.
     */
    private void HANDLE_EVENTS() {
        SRL.setOnRefreshListener(() -> {
            SHOW_ALERT = true;
            LOAD_NEWS_FROM_NET();
        });
        V_RELOAD.setOnClickListener(view -> {
            SHOW_ALERT = true;
            LOAD_NEWS_FROM_NET();
        });
    }

    /**
     * Each entry needs all seven keys, because getString throws on a missing one, and an N_ID that
     * Long.parseLong accepts: "42" becomes 42. Each entity gets the moment of parsing as its date.
     */
    private void DISPLAY_NEWS_FROM_LOCAL() {
        try {
            String cached = SR.getString("REF_LAST_NEWS", "");
            if (cached.length() > 0) {
                // A cached value that is not a JSON array throws here, before the list is cleared,
                // so the list keeps what it had.
                JSONArray json = new JSONArray(cached);

                NEWS_ENTITY NEWS;
                NEWS_LIST.clear();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject ITEM = json.getJSONObject(i);
                    String N_ID = ITEM.getString("N_ID");
                    String TITLE = ITEM.getString("TITLE");
                    ITEM.getString("N_TIME");
                    String INTRO = ITEM.getString("INTRO");
                    String CONTENT = ITEM.getString("CONTENT");
                    String S_IMG = ITEM.getString("S_IMG");
                    String B_IMG = ITEM.getString("B_IMG");
                    NEWS = new NEWS_ENTITY(Long.parseLong(N_ID), TITLE, new Date(), INTRO, CONTENT, S_IMG, B_IMG);
                    NEWS_LIST.add(NEWS);
                }
                RV_NEW_ADAPTER.setITEMS(NEWS_LIST);
                RV_NEW_ADAPTER.notifyDataSetChanged();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * While the swipe spinner runs, the bar stays hidden. Otherwise the bar shows only when
     * nothing is listed, so cached entries stay visible during a refresh. The reload view comes
     * back only from NEWS_ERROR.
     */
    private void LOAD_NEWS_FROM_NET() {
        if (SRL.isRefreshing()) {
            V_RELOAD.setVisibility(View.GONE);
            PB.setVisibility(View.GONE);
        } else {
            V_RELOAD.setVisibility(View.GONE);
            if (NEWS_LIST.size() == 0) {
                PB.setVisibility(View.VISIBLE);
            }
        }
        String url = getString(R.string.website_base_url) + "json/news_list.php?key=DSD";
        // This is the same tag NEWS_REQUEST puts on its request.
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests("GET_NEWS_AC");
        NEWS_REQUEST(url);
    }

    /**
     * Sends a 10-second initial timeout with Volley's default retry count and backoff. Response
     * caching is off, so each load reaches the server. Volley delivers the reply to NEWS_RESPONSE,
     * or the failure to NEWS_ERROR, on the main thread.
     */
    private void NEWS_REQUEST(String url) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("na", "API_KEY_PLACEHOLDER");
            postData.put("app_version", 18);
            JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.POST, url, postData, this::NEWS_RESPONSE, this::NEWS_ERROR);
            objReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            objReq.setTag("GET_NEWS_AC");
            objReq.setShouldCache(false);
            AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(objReq);
        } catch (Exception ignored) {
        }
    }

    /**
     * The result array is written to the cache before its entries are parsed, so a malformed entry
     * is cached too. A result that is not an array leaves the old entries: with five listed, the
     * five stay and the no-data card stays hidden. An empty array clears the list and shows the
     * card.
     */
    private void NEWS_RESPONSE(JSONObject response) {
        try {
            // A response without "result" throws here, and the catch below only stops the indicators.
            if (response.get("result") instanceof JSONArray) {
                JSONArray result = response.getJSONArray("result");
                SR.edit().putString("REF_LAST_NEWS", result.toString()).apply();
                NEWS_ENTITY NEWS;
                NEWS_LIST.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject ITEM = result.getJSONObject(i);
                    String N_ID = ITEM.getString("N_ID");
                    String TITLE = ITEM.getString("TITLE");
                    ITEM.getString("N_TIME");
                    String INTRO = ITEM.getString("INTRO");
                    String CONTENT = ITEM.getString("CONTENT");
                    String S_IMG = ITEM.getString("S_IMG");
                    String B_IMG = ITEM.getString("B_IMG");
                    NEWS = new NEWS_ENTITY(Long.parseLong(N_ID), TITLE, new Date(), INTRO, CONTENT, S_IMG, B_IMG);
                    NEWS_LIST.add(NEWS);
                }
            }
            RV_NEW_ADAPTER.setITEMS(NEWS_LIST);
            RV_NEW_ADAPTER.notifyDataSetChanged();
            if (NEWS_LIST.size() == 0) {
                CARD_NO_DATA.setVisibility(View.VISIBLE);
                PB.setVisibility(View.GONE);
                V_RELOAD.setVisibility(View.GONE);
                SRL.setRefreshing(false);
            } else {
                CARD_NO_DATA.setVisibility(View.GONE);
                PB.setVisibility(View.GONE);
                V_RELOAD.setVisibility(View.GONE);
                SRL.setRefreshing(false);
            }

        } catch (Exception ex) {
            // An entry that fails to parse ends the loop: the entries read so far are shown and
            // the indicators stop.
            RV_NEW_ADAPTER.setITEMS(NEWS_LIST);
            RV_NEW_ADAPTER.notifyDataSetChanged();
            PB.setVisibility(View.GONE);
            SRL.setRefreshing(false);
        }
    }

    /**
     * A network failure with nothing listed always shows the reload view. With entries listed, it
     * shows a Snackbar only when SHOW_ALERT is set. Server, auth and parse failures only stop the
     * indicators. Volley's NoConnectionError extends NetworkError, so it takes the first branch.
     */
    private void NEWS_ERROR(VolleyError error) {
        if (null != SRL) SRL.setRefreshing(false);
        PB.setVisibility(View.GONE);
        if (error instanceof NetworkError) {
            if (NEWS_LIST.size() > 0) {
                if (SHOW_ALERT) {
                    Snackbar snack = Snackbar.make(RV, "جهازك غير متصل بشبكة الانترنت", Snackbar.LENGTH_LONG);
                    snack.show();
                }
            } else {
                V_RELOAD.setVisibility(View.VISIBLE);
            }
        } else if (error instanceof ServerError) {
        } else if (error instanceof AuthFailureError) {
        } else if (error instanceof ParseError) {
        } else if (error instanceof TimeoutError) {
            if (SHOW_ALERT) {
                Snackbar snack = Snackbar.make(RV, "انتهى وقت الطلب يرجى إعادة المحاولة", Snackbar.LENGTH_LONG);
                snack.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests("GET_NEWS_AC");
    }
}
