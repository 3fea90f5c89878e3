/*
 * Student home screen. onCreate reads the student's name, two label texts, gender, photo reference
 * and numeric ids from the launching intent. It then fills the header and shows a branch
 * background, a photo chosen by gender and gender-adjusted labels. Next it POSTs a Volley request
 * for a general evaluation summary; the progress bar shown meanwhile is replaced by the returned
 * text and colour, or by " -- " on error. Requests carry NETWORK_TAG, so earlier ones are
 * cancelled before each load and on destroy. Each tile opens a feature activity and passes the
 * same id extras.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import org.json.JSONObject;

public class AC_ST_MAIN extends AC__MASTER {


    private ImageView STU_IMG;
    private TextView TXT_STU_NAME, TXT1, TXT2, TXT_EVALUATION_RESULT;
    private ProgressBar PB;

    /**
     * Copied from intent extras by SET_INTENT_VALUES, which onCreate must call before any view
     * setup, because the title, texts and photo all read these fields.
     */
    private String N_IMG_URL, N_STU_NAME, N_TXT1, N_TXT2;
    private char N_GENDER;
    private long STU_ID;
    /**
     * The ids are kept as bytes and sent on as byte extras by onClick, so receivers must read them
     * with getByteExtra, as the AC_SYS screens do.
     */
    private byte BRAN_ID, DEP_ID, LEVEL_ID, CLASS_ID, DIV_ID;

    /**
     * One tag is shared by the request, the cancel before each load and the cancel in onDestroy.
     */
    private final String NETWORK_TAG = "GET_EVALUATION_GENERAL";


    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_st_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // 1 - جلب القيم الممررة وإعداهدا ----------------------------------------------------------------------------------------------------------------
            // ضبط القيم المطلوبة
            SET_INTENT_VALUES();
            // Needs the name, so it follows SET_INTENT_VALUES.
            getSupportActionBar().setTitle(N_STU_NAME);

            // 2 - الاستعداد --------------------------------------------------------------------------------------------------------------------------
            FIND_VIEWS();                  // الحصول على العناصر
            // Listeners are attached before the content is customised, so taps still work if a
            // later step throws and is caught.
            HANDLE_EVENTS();               // إضافة المستمعات

            // 3 - التخصيص --------------------------------------------------------------------------------------------------------------------------
            TXT_STU_NAME.setText(N_STU_NAME);
            TXT1.setText(N_TXT1);
            TXT2.setText(N_TXT2);

            TXT_EVALUATION_RESULT.setVisibility(View.GONE);
            if(Tools.IS_RTL(getApplicationContext())) {
                // Mirrors the progress bar horizontally in right-to-left layouts.
                PB.setRotationY(180);
            }
            PB.setVisibility(View.VISIBLE);

            // صورة خلفية الفرع -----------------------------------------------------------------------------------------------------------
            try {
                ImageView IMG = findViewById(R.id.bg_img);
                // Target size for the fallback decode: three screen widths by 0.6 of that; for
                // example, a 1080 px screen gives 3240 × 1944.
                final int w = Tools.getScreenWidth() * 3;

                // Branch ids 1 to 4 each load their own drawable through Glide; any other id,
                // including the default 0 used when the extra is missing, decodes bran_1 at the
                // sampled size.
                if (BRAN_ID == 1) {
                    Glide.with(getBaseContext()).load(R.drawable.bran_1).into(IMG);
                } else if (BRAN_ID == 2) {
                    Glide.with(getBaseContext()).load(R.drawable.bran_22).into(IMG);
                } else if (BRAN_ID == 3) {
                    Glide.with(getBaseContext()).load(R.drawable.bran_3).into(IMG);
                } else if (BRAN_ID == 4) {
                    Glide.with(getBaseContext()).load(R.drawable.bran_44).into(IMG);
                } else {
                    Resources res = getResources();
                    IMG.setImageBitmap(Tools.decodeSampledBitmapFromResource(res, R.drawable.bran_1, w, (int) (w * 0.6)));
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                // An error here returns early, so the photo, the labels and the evaluation load
                // below are skipped.
                return;
            }

            try {
                // صورة الطالب حسب الجنس ---------------------------------------------------------------------------------------------------------------
                if (N_IMG_URL.equals("")) {
                    // Only 'M' or 'm' count as male; any other gender code, including 'F', gets
                    // the female image.
                    if (N_GENDER == 'M' || N_GENDER == 'm') {
                        // ذكر
                        STU_IMG.setImageResource(R.drawable.st_m);
                    } else {
                        // أنثى
                        STU_IMG.setImageResource(R.drawable.st_f);
                    }
                } else {
                    // N_IMG_URL holds an image path and a signature separated by '#'; for example,
                    // "p/5.jpg#42" gives the path "p/5.jpg" and the signature "42".
                    String img_path = N_IMG_URL.substring(0, N_IMG_URL.indexOf("#"));
                    String signature = N_IMG_URL.substring(N_IMG_URL.indexOf("#") + 1);

                    // The signature becomes part of Glide's cache key, so a changed suffix forces
                    // a new download even with DiskCacheStrategy.ALL; the gender placeholder shows
                    // until the image loads.
                    if (N_GENDER == 'M' || N_GENDER == 'm') {
                        // ذكر
                        Glide.with(this).asBitmap().load(img_path).apply(RequestOptions.centerCropTransform().placeholder(R.drawable.st_m)).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey(signature)).into(STU_IMG);
                    } else {
                        // أنثى
                        Glide.with(this).asBitmap().load(img_path).apply(RequestOptions.centerCropTransform().placeholder(R.drawable.st_f)).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey(signature)).into(STU_IMG);
                    }
                }

                if (!getResources().getBoolean(R.bool.CAN_SEND_UP_MESSAGES)) {
                    findViewById(R.id.V_CHAT).setVisibility(View.GONE);
                }

                TextView V_EVALUATION_TV = findViewById(R.id.V_EVALUATION_TV);
                TextView V_ACCOUNT_BOOK_TV = findViewById(R.id.V_ACCOUNT_BOOK_TV);
                TextView V_ABS_BOOK_TV = findViewById(R.id.V_ABS_BOOK_TV);
                TextView V_STU_NOTIF_TV = findViewById(R.id.V_STU_NOTIF_TV);
                TextView V_CHAT_TV = findViewById(R.id.V_CHAT_TV);
                TextView TXT_STU_DATA = findViewById(R.id.txt_STU_DATA);
                TextView Evaluation = findViewById(R.id.Evaluation);


                // Only 'F' or 'f' switches the labels, replacing the masculine word in each one
                // with its feminine form; other non-male codes keep the default text.
                if (String.valueOf(N_GENDER).equalsIgnoreCase("F")) {
                    V_EVALUATION_TV.setText(V_EVALUATION_TV.getText().toString().replace("طالب", "طالبة"));
                    V_ACCOUNT_BOOK_TV.setText(V_ACCOUNT_BOOK_TV.getText().toString().replace("الطالب", "الطالبة"));
                    V_ABS_BOOK_TV.setText(V_ABS_BOOK_TV.getText().toString().replace("الطالب", "الطالبة"));
                    V_STU_NOTIF_TV.setText(V_STU_NOTIF_TV.getText().toString().replace("الطالب", "الطالبة"));
                    V_CHAT_TV.setText(V_CHAT_TV.getText().toString().replace("الطالب", "الطالبة"));
                    TXT_STU_DATA.setText(TXT_STU_DATA.getText().toString().replace("الطالب", "الطالبة"));
                    Evaluation.setText(Evaluation.getText().toString().replace("طالب", "طالبة"));
                }

                // load results..
                LOAD_AND_DISPLAY();

            } catch (Exception ex) {
                // Any failure in the photo, label or load steps is shown as a toast with the
                // exception message, and the screen stays open.
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // FIND_VIEWS ------------------------------------------------------------------------------------------------------------------------------------
    private void FIND_VIEWS() {
        STU_IMG = findViewById(R.id.IMG_STU);
        TXT_STU_NAME = findViewById(R.id.TXT_STU_NAME);
        TXT1 = findViewById(R.id.TXT1);
        TXT2 = findViewById(R.id.TXT2);

        PB = findViewById(R.id.Evaluation_PB);
        TXT_EVALUATION_RESULT = findViewById(R.id.Evaluation_RESULT);
    }


    // SET_INTENT_VALUES ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void SET_INTENT_VALUES() {
        N_STU_NAME = getIntent().getStringExtra("stu_name");
        N_TXT1 = getIntent().getStringExtra("bran_dep");
        N_TXT2 = getIntent().getStringExtra("class_div");
        N_GENDER = getIntent().getCharExtra("gender", 'm');
        N_IMG_URL = getIntent().getStringExtra("img_url");

        STU_ID = getIntent().getLongExtra("stu_id", 0);
        BRAN_ID = getIntent().getByteExtra("bran_id", (byte) 0);
        DEP_ID = getIntent().getByteExtra("dep_id", (byte) 0);
        LEVEL_ID = getIntent().getByteExtra("level_id", (byte) 0);
        CLASS_ID = getIntent().getByteExtra("class_id", (byte) 0);
        DIV_ID = getIntent().getByteExtra("div_id", (byte) 0);
    }

    // HANDLE_EVENTS ------------------------------------------------------------------------------------------------------------------------------
    private void HANDLE_EVENTS() {
        findViewById(R.id.V_STU_NOTIF).setOnClickListener(this::onClick);
        findViewById(R.id.V_CHAT).setOnClickListener(this::onClick);
        findViewById(R.id.V_GRADE_MONTH).setOnClickListener(this::onClick);
        findViewById(R.id.V_GRADE_SEM).setOnClickListener(this::onClick);

        findViewById(R.id.V_ACCOUNT_BOOK).setOnClickListener(this::onClick);
        findViewById(R.id.V_ABS_BOOK).setOnClickListener(this::onClick);
        findViewById(R.id.V_LESSON_TABLE).setOnClickListener(this::onClick);
        findViewById(R.id.V_TEST_TABLE).setOnClickListener(this::onClick);
        findViewById(R.id.V_EVALUATION).setOnClickListener(this::onClick);
        findViewById(R.id.V_VIOLATIONS).setOnClickListener(this::onClick);
        findViewById(R.id.V_HOMEWORK).setOnClickListener(this::onClick);
    }

    /**
     * Shared click handler for every tile registered in HANDLE_EVENTS; the notification tile and
     * the chat tile both open AC_CHAT.
     */
    void onClick(View view) {
        Intent intent = null;


        int id = view.getId();
        if ((id == R.id.V_STU_NOTIF) || (id == R.id.V_CHAT)) {
            intent = new Intent(AC_ST_MAIN.this, AC_CHAT.class);
        } else if (id == R.id.V_EVALUATION) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_EVALUATION.class);
        } else if (id == R.id.V_GRADE_MONTH) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_GRADE_MONTH_COMBO.class);
        } else if (id == R.id.V_GRADE_SEM) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_GRADE_SEM.class);
        } else if (id == R.id.V_ACCOUNT_BOOK) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_ACCOUNT_BOOK.class);
        } else if (id == R.id.V_ABS_BOOK) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_ABS_BOOK.class);
        } else if (id == R.id.V_LESSON_TABLE) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_LESSON_TABLE.class);
        } else if (id == R.id.V_TEST_TABLE) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_TEST_TABLE.class);
        } else if (id == R.id.V_VIOLATIONS) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_VIOLATIONS.class);
        } else if (id == R.id.V_HOMEWORK) {
            intent = new Intent(AC_ST_MAIN.this, AC_SYS_HOMEWORK.class);
        }

        // Every target gets the same extras, typed as in SET_INTENT_VALUES (long stu_id, byte ids,
        // char gender), so the receivers' typed getters match.
        intent.putExtra("stu_id", STU_ID);
        intent.putExtra("bran_id", BRAN_ID);
        intent.putExtra("dep_id", DEP_ID);
        intent.putExtra("level_id", LEVEL_ID);
        intent.putExtra("class_id", CLASS_ID);
        intent.putExtra("div_id", DIV_ID);
        intent.putExtra("gender", N_GENDER);
        intent.putExtra("message_type", (byte) 2);
        intent.putExtra("stu_name", N_STU_NAME);

        // sender_name uses the masculine heading only for 'M' or 'm'; every other gender code gets
        // the feminine one.
        if (String.valueOf(N_GENDER).equalsIgnoreCase("M")) {
            intent.putExtra("sender_name", "الرسائل الخاصة بالطالب");
        } else {
            intent.putExtra("sender_name", "الرسائل الخاصة بالطالبة");
        }

        startActivity(intent);
    }

    private void LOAD_AND_DISPLAY() {
        // For example, bran_id 2 and stu_id 15 give the base URL followed by
        // "json/stu_evaluation_general.php?bran_id=2&stu_id=15".
        String url = getString(R.string.website_base_url) + "json/stu_evaluation_general.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID;

        // Cancelling by tag first means a response from an earlier load cannot arrive after this
        // one and overwrite it.
        AppSingleton.getInstance(getApplicationContext())
                .cancelPendingRequests(NETWORK_TAG);

        VOLLEY_REQUEST(url);
    }

    private void VOLLEY_REQUEST(String url) {

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("na", "YOUR_API_KEY");
            jsonBody.put("app_version", 18);


            // POSTs the JSON body to a URL whose query string already carries the ids; Volley
            // delivers responses and errors to VOLLEY_RESPONSE and VOLLEY_ERROR on the main
            // thread.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonBody,
                    this::VOLLEY_RESPONSE,
                    this::VOLLEY_ERROR);

            // Allows 10 s per attempt, with Volley's default retry count and backoff multiplier;
            // caching is off, so each visit asks the server again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag(NETWORK_TAG);
            jsonObjectRequest.setShouldCache(false);
            AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    private void VOLLEY_RESPONSE(JSONObject response) {
        try {
            // Expects {"result":{"text":…,"color":…}}; the progress bar gives way to the result
            // text only when "text" is present.
            if (response.has("result")) {
                JSONObject result = response.getJSONObject("result");
                if (result.has("text")) {
                    PB.setVisibility(View.GONE);
                    TXT_EVALUATION_RESULT.setVisibility(View.VISIBLE);
                    TXT_EVALUATION_RESULT.setText(result.getString("text"));
                }
                if (result.has("color")) {
                    // Color.parseColor accepts forms such as "#FF0000"; an unparsable value
                    // throws, the catch ignores it, and the text keeps its current colour.
                    TXT_EVALUATION_RESULT.setTextColor(Color.parseColor(result.getString("color")));
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void VOLLEY_ERROR(VolleyError error) {
        // Any network or server error shows " -- " in black in place of the result.
        PB.setVisibility(View.GONE);
        TXT_EVALUATION_RESULT.setVisibility(View.VISIBLE);
        TXT_EVALUATION_RESULT.setText(" -- ");
        TXT_EVALUATION_RESULT.setTextColor(Color.BLACK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling by tag stops Volley from delivering a pending response to the views of this
        // destroyed activity.
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests(NETWORK_TAG);

    }
}
