/*
 * Shows one news item chosen by the "n_id" extra, loaded from news_detail.php. LOAD_NEWS is called
 * on create, by swipe-to-refresh and by the reload view. It prepares the loading state, cancels
 * the previous request tagged "GET_NEWS_<id>" and sends a new one. NEWS_RESPONSE fills the title,
 * text and optional image into the GC container. NEWS_ERROR chooses between a snackbar and the
 * reload view depending on whether GC is already showing. The same tag is cancelled in onDestroy.
 */
package com.norrovik.school.ACTIVITIES;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import org.json.JSONObject;

public class AC_NEWS_DETAIL extends AC__MASTER {
    /**
     * Stays 0 when the extra is missing, giving the request id=0 and the tag "GET_NEWS_0".
     */
    private long N_ID = 0;
    private TextView TXT_TITLE,TXT_CONTENT;
    private ContentLoadingProgressBar PB;
    private ImageView IMG1;
    /**
     * GC holds the loaded article and V_RELOAD is the retry view. GC's visibility tells the error
     * handler whether content is already on screen.
     */
    private View GC,V_RELOAD;
    private SwipeRefreshLayout SRL;
    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_news_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TB_TITLE = "الأنشطة والفعاليات المدرسية";
        super.onCreate(savedInstanceState);
        N_ID = getIntent().getLongExtra("n_id", 0);

        PB = (ContentLoadingProgressBar) findViewById(R.id.PB);
        TXT_TITLE = (TextView) findViewById(R.id.TXT_TITLE);
        TXT_CONTENT = (TextView) findViewById(R.id.TXT_CONTENT);
        IMG1 = (ImageView) findViewById(R.id.IMG1);
        SRL = (SwipeRefreshLayout) findViewById(R.id.SRL);
        V_RELOAD=findViewById(R.id.L_RELOAD);
        GC=findViewById(R.id.GC);
        V_RELOAD.setOnClickListener(v -> LOAD_NEWS());
        SRL.setOnRefreshListener(this::LOAD_NEWS);
        SRL.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Mirrors the progress bar horizontally in right-to-left layouts.
        if (Tools.IS_RTL(this)) {
            PB.setRotationY(180);
        }
        LOAD_NEWS();
    }

    /**
     * During a swipe refresh the layout's own spinner shows progress, so the current article stays
     * visible and PB stays hidden. On first load or a retry the article is hidden and PB is shown
     * instead.
     */
    private void LOAD_NEWS() {
        if (SRL.isRefreshing()) {
            V_RELOAD.setVisibility(View.GONE);
            PB.hide();
        } else {
            V_RELOAD.setVisibility(View.GONE);
            GC.setVisibility(View.GONE);
            PB.show();
        }
        String URL = (getString(R.string.website_base_url) + "json/news_detail.php?id=" + N_ID);
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests("GET_NEWS_" + N_ID);
        NEWS_REQUEST(URL);
    }

    private void NEWS_REQUEST(String URL) {
        try {
            JSONObject SEND_PARMS = new JSONObject();
            SEND_PARMS.put("na", "YOUR_API_KEY");
            SEND_PARMS.put("app_version", 18);
            JsonObjectRequest JSON_OBJ_REQUEST = new JsonObjectRequest(Request.Method.POST, URL, SEND_PARMS, this::NEWS_RESPONSE, this::NEWS_ERROR);
            JSON_OBJ_REQUEST.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            JSON_OBJ_REQUEST.setTag("GET_NEWS_" + N_ID);
            JSON_OBJ_REQUEST.setShouldCache(false);
            AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(JSON_OBJ_REQUEST);
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows GC even if no expected key is present. Missing keys leave their views unchanged, and
     * the title view becomes visible only when "TITLE" exists.
     */
    private void NEWS_RESPONSE(JSONObject RESPONSE) {
        try {
            GC.setVisibility(View.VISIBLE);
            if (RESPONSE.has("TITLE")) {
                TXT_TITLE.setVisibility(View.VISIBLE);
                TXT_TITLE.setText(RESPONSE.getString("TITLE"));
            }
            if (RESPONSE.has("CONTENT")) {
                TXT_CONTENT.setText(RESPONSE.getString("CONTENT"));
            }
            if (RESPONSE.has("B_IMG")){
                // Skips image URLs of three characters or fewer, so an empty string is never
                // passed to Glide.
                if (RESPONSE.getString("B_IMG").length()>3){
                    // Centre-crops, decodes at ARGB_8888, stores cached images as JPEG, and with
                    // DiskCacheStrategy.ALL keeps both the source and the transformed image on
                    // disk.
                    RequestOptions options = RequestOptions
                                .centerCropTransform()
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .encodeFormat(Bitmap.CompressFormat.JPEG)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        IMG1.setAdjustViewBounds(true);
                        Glide.with(this).asBitmap().load(RESPONSE.getString("B_IMG")).apply(options).into(IMG1);
                }
            }
        } catch (Exception ignored) {

        }
        // Runs after the try block, so both spinners stop even when reading the response threw.
        SRL.setRefreshing(false);
        PB.hide();
    }

    /**
     * Every error type is handled the same way. For example, a failed first load finds GC set to
     * GONE by LOAD_NEWS and shows the reload view. A failed swipe refresh finds GC still visible
     * and shows a snackbar, keeping the old article.
     */
    private void NEWS_ERROR(VolleyError ERROR) {
        PB.hide();
        if (SRL != null) {
            SRL.setRefreshing(false);
        }
        if (ERROR instanceof NetworkError) {
            if (GC.getVisibility()==View.VISIBLE){
                Snackbar.make(GC,"لا يمكن الاتصال بالسيرفر", Snackbar.LENGTH_LONG).show();
            }else {
                V_RELOAD.setVisibility(View.VISIBLE);
            }
        } else if (ERROR instanceof TimeoutError) {
            if (GC.getVisibility()==View.VISIBLE){
                Snackbar.make(GC,"لا يمكن الاتصال بالسيرفر", Snackbar.LENGTH_LONG).show();
            }else {
                V_RELOAD.setVisibility(View.VISIBLE);
            }
        } else {
            if (GC.getVisibility()==View.VISIBLE){
                Snackbar.make(GC,"لا يمكن الاتصال بالسيرفر", Snackbar.LENGTH_LONG).show();
            }else {
                V_RELOAD.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same tag as the requests, so a load still in flight is dropped and its
        // callbacks do not touch this destroyed screen.
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests("GET_NEWS_" + N_ID);
    }




}
