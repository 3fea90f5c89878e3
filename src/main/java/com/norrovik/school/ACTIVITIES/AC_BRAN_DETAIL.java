/*
 * Shows one branch's detail screen: a header image, a title, an HTML description and an optional
 * map row, chosen by the view id passed in the "id" extra. When is_HAS_BRANS is false, fixed
 * school labels and the first branch image are used and nothing is read from SR. Otherwise the id
 * picks one of four branches and its content code. Text read from SR under that code wins, and
 * empty or "default" text falls back to the bundled Bran_N string. A unique one-time worker is
 * queued with the content code as input, and onClick opens the branch's map location.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.norrovik.school.R;
import com.norrovik.school.WORKERS.APP_CONTENT_WORKER;

public class AC_BRAN_DETAIL extends AC__MASTER implements View.OnClickListener {

    /**
     * View id of the branch row clicked on the previous screen, taken from the "id" extra. It is 0
     * when the extra is absent, which matches none of L_1 to L_4.
     */
    int BRAN_ID = 0;
    TextView txt_location;
    /**
     * Built once in onCreate and reused by onClick, which only sets its data before starting it.
     */
    Intent mapIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Glide.with(getBaseContext()).load(R.drawable.bg_template).into((ImageView) findViewById(R.id.bg_img));

            mapIntent = new Intent(Intent.ACTION_VIEW);
            // Because the intent is limited to one package, resolveActivity below returns null
            // when no activity in that package can handle it, and the map row is then hidden.
            mapIntent.setPackage("com.google.android.apps.maps");

            BRAN_ID = getIntent().getIntExtra("id",0);
            // These start empty, so a branch id that matches no case leaves no content, no title
            // and no content code.
            String CONTENT = "", TITLE = "",bran_name="";
            int BRAN_IMG = 0;
            txt_location=(TextView) findViewById(R.id.TXT_LOCALTION);

            Data.Builder worker_data = new Data.Builder();

            // Single-school mode sets no content code and reads nothing from SR, so CONTENT stays
            // empty here and only the fallback below can fill it.
            if (getResources().getBoolean(R.bool.is_HAS_BRANS)==false)
            {
                TITLE = getString(R.string.app_bar_title);
                txt_location.setText("موقع المدرسة على الخريطة");
                bran_name="عنواننا";
                BRAN_IMG = R.drawable.bran_1;




            }
            else
            {
                txt_location.setText("موقع الفرع على الخريطة");

                // The same string is both the worker's content_code and the SR key, so the worker
                // input and the text shown refer to the same content.
                if (BRAN_ID == R.id.L_1) {
                    worker_data.putString("content_code","bran1_detail");
                    CONTENT = SR.getString("bran1_detail","");
                    TITLE = "المركز الرئيسي";
                    BRAN_IMG = R.drawable.bran_1;
                    bran_name="المركز الرئيسي";

                } else if (BRAN_ID == R.id.L_2) {
                    worker_data.putString("content_code","bran2_detail");
                    CONTENT = SR.getString("bran2_detail","");
                    TITLE = "فرع البنات";
                    BRAN_IMG = R.drawable.bran_22;
                    bran_name="فرع البنات";


                } else if (BRAN_ID == R.id.L_3) {
                    worker_data.putString("content_code","bran3_detail");

                    CONTENT = SR.getString("bran3_detail","");
                    TITLE = "فرع الممدارة للبنين";
                    BRAN_IMG = R.drawable.bran_3;
                    bran_name="فرع الممدارة للبنين";


                } else if (BRAN_ID == R.id.L_4) {
                    worker_data.putString("content_code","bran4_detail");

                    CONTENT = SR.getString("bran4_detail","");
                    TITLE = "فرع الممدارة للبنات";
                    BRAN_IMG = R.drawable.bran_44;
                    bran_name="فرع الممدارة للبنات";


                }
            }
            getSupportActionBar().setTitle(bran_name);
            ((TextView) findViewById(R.id.TXT_TITLE)).setText(TITLE);
            ((ImageView) findViewById(R.id.IMG1)).setImageResource(BRAN_IMG);

            // Empty or literal "default" text falls back to the bundled string for the same id.
            // For example, L_3 with nothing stored shows Bran_3.
            if (CONTENT.length() == 0 || CONTENT.equals("default")) {
                if (BRAN_ID == R.id.L_1) {

                    CONTENT = getString(R.string.Bran_1);

                } else if (BRAN_ID == R.id.L_2) {
                    CONTENT = getString(R.string.Bran_2);
                } else if (BRAN_ID == R.id.L_3) {

                    CONTENT = getString(R.string.Bran_3);

                } else if (BRAN_ID == R.id.L_4) {

                    CONTENT = getString(R.string.Bran_4);

                }
            }
            // CONTENT is parsed as HTML, so both stored and bundled text may carry markup.
            Spanned spanned = HtmlCompat.fromHtml(CONTENT, HtmlCompat.FROM_HTML_MODE_COMPACT);
            ((TextView) findViewById(R.id.TXT_CONTENT)).setText(spanned);


            // The name follows the content code, one per branch. Under KEEP, a new request is
            // dropped while one for the same code is still pending or running.
            String worker_id = "APP_CONTENT_WORKER_" + worker_data.build().getString("content_code");
            // The worker is held back until a connected network is available.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(APP_CONTENT_WORKER.class).setConstraints(constraints).setInputData(worker_data.build()).build();
            WorkManager.getInstance(getApplicationContext()).beginUniqueWork(worker_id, ExistingWorkPolicy.KEEP, request).enqueue();


            // When nothing can handle the intent, the row is hidden and gets no listener, so
            // onClick only runs when the map intent can be resolved.
            if (mapIntent.resolveActivity(getPackageManager()) == null) {
                findViewById(R.id.L_POSITION).setVisibility(View.GONE);
            } else {
                findViewById(R.id.L_POSITION).setVisibility(View.VISIBLE);
                findViewById(R.id. L_POSITION).setOnClickListener(this);
            }


        } catch (Exception ex) {
        }


    }

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_bran_detail;
    }

    @Override
    public void onClick(View v) {


        try {
            Uri gmmIntentUri;
            // L_1 and L_2 each have their own location. Every other id, including L_3, L_4 and the
            // single-school case, uses the last one.
            if (BRAN_ID == R.id.L_1) {

                gmmIntentUri = Uri.parse("https://goo.gl/maps/KZGWTYUNjY82");

            } else if (BRAN_ID == R.id.L_2) {
                gmmIntentUri = Uri.parse("https://goo.gl/maps/V1Sot5V9P7S2uSuX8");


            } else {
                gmmIntentUri = Uri.parse("https://goo.gl/maps/tBU591D2V1m");


            }


            // setData replaces any URI left from an earlier click, because the same intent object
            // is reused.
            mapIntent.setData(gmmIntentUri);
            startActivity(mapIntent);


        } catch (Exception ex) {
        }

    }
}
