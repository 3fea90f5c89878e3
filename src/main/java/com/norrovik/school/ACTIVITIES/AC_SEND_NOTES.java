/*
 * Collects a sender name, a message and, when is_HAS_BRANS is true, a branch, then posts them with
 * the user id, device id and push token to users_feedback.php. The action_send menu item calls
 * SEND, which checks the fields and fetches the Firebase token. Only then does SEND_MESSAGE show
 * the progress dialog and VOLLEY_REQUEST build the POST. A reply opens AC_OK and closes this
 * screen, or shows an error alert; each reply or Volley error first hides the dialog.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import org.json.JSONObject;

public class AC_SEND_NOTES extends AC__MASTER {

    private AppCompatSpinner SP1;

    /**
     * Holds REF_USER_ID, or "-1" when none is stored; it is sent unchanged as user_id.
     */
    private String USER_ID = "";
    private TextView TV;
    private EditText TXT_MESSAGE;
    private EditText TXT_SENDER_NAME;
    private EditText TXT_SENDER_EMAIL;
    /**
     * Set by SEND's token callback just before SEND_MESSAGE runs.
     */
    private String TOKEN_ID = "";

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_send_notes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TB_TITLE = "مراسلة إدارة التطبيق";
        super.onCreate(savedInstanceState);
        USER_ID = SR.getString("REF_USER_ID", "-1");
        FIND_VIEWS();
        if (USER_ID.equals("-1")) {
            TV.setVisibility(View.GONE);
            TXT_SENDER_EMAIL.setVisibility(View.GONE);
            TXT_SENDER_NAME.setVisibility(View.VISIBLE);
        } else {
            TXT_SENDER_NAME.setVisibility(View.VISIBLE);
            TV.setVisibility(View.GONE);
            TXT_SENDER_EMAIL.setVisibility(View.GONE);
            View divider8 = findViewById(R.id.divider8);
            divider8.setVisibility(View.GONE);
            TXT_MESSAGE.setHint("النص");
        }
        if (getResources().getBoolean(R.bool.is_HAS_BRANS)) {
            findViewById(R.id.sp_container).setVisibility(View.VISIBLE);
            String[] brans = getResources().getStringArray(R.array.SCHOOL_BRANS);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (getBaseContext(), android.R.layout.simple_spinner_item, brans);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SP1.setAdapter(adapter);
        } else {
            findViewById(R.id.sp_container).setVisibility(View.GONE);
        }
        TXT_SENDER_NAME.requestFocus();
    }

    private void FIND_VIEWS() {
        TV = findViewById(R.id.TV_USER_NAME);
        TXT_SENDER_NAME = findViewById(R.id.sender_name);
        TXT_SENDER_EMAIL = findViewById(R.id.sender_email);
        TXT_MESSAGE = findViewById(R.id.message);
        SP1 = findViewById(R.id.sp1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_send) {
            SEND();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        if (Tools.IS_RTL(this)) {
            MenuItem item = menu.findItem(R.id.action_send);
            item.setIcon(R.drawable.ic_send2);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The name is checked only while visible, which onCreate makes it in both cases; an empty
     * message is always refused. Each failed check shows a toast and moves focus to the empty
     * field.
     */
    private void SEND() {
        if (TXT_SENDER_NAME.getVisibility() == View.VISIBLE) {
            if (TXT_SENDER_NAME.getText().length() == 0) {
                SHOW_TOAST("يجب إدخال اسم المرسل");
                TXT_SENDER_NAME.requestFocus();
                return;
            }
        }
        if (TXT_MESSAGE.getText().length() == 0) {
            SHOW_TOAST("يجب إدخال النص");
            TXT_MESSAGE.requestFocus();
            return;
        }
        // The push token is sent along with the message
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this, token -> {
            TOKEN_ID = token;
            SEND_MESSAGE();
        });

    }

    private void SEND_MESSAGE() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        SHOW_PROGRESS_DIALOG("ارسال الرسالة ...");
        String url = getResources().getString(R.string.website_base_url) + "json/users_feedback.php";
        VOLLEY_REQUEST(url);
    }

    private void VOLLEY_REQUEST(String url) {
        try {
            // Branch ids start at 1; 0 means the school has no branches
            byte BRAN_ID = 0;
            if (getResources().getBoolean(R.bool.is_HAS_BRANS)) {
                // Positions are zero-based, so the first branch sends 1 and the third sends 3.
                BRAN_ID = (byte) (SP1.getSelectedItemPosition() + 1);
            }
            JSONObject postData = new JSONObject();
            postData.put("na", "API_KEY_PLACEHOLDER");
            postData.put("app_version", 18);
            postData.put("user_id", USER_ID);
            postData.put("android_id", Tools.GET_ANDROID_ID(this));
            postData.put("token_id", TOKEN_ID);
            postData.put("bran_id", BRAN_ID);
            postData.put("user_name", TXT_SENDER_NAME.getText().toString());
            postData.put("message", TXT_MESSAGE.getText().toString());
            // Sends a 10-second initial timeout with default retries and backoff, and no response
            // cache. The SEND_NOTES tag is the one onDestroy cancels.
            JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.POST, url, postData,
                    this::VOLLEY_RESPONSE,
                    this::VOLLEY_ERROR);
            objReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            objReq.setTag("SEND_NOTES");
            objReq.setShouldCache(false);
            AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(objReq);
        } catch (Exception ignored) {

        }
    }

    /**
     * "OK" in any letter case counts as success, and AC_OK reads the text through the message
     * extra. Other results show the server's message. A missing result or message throws into the
     * catch, which shows the generic failure alert.
     */
    private void VOLLEY_RESPONSE(JSONObject response) {
        try {
            PD.hide();
            String result = response.getString("result");
            if (result.equalsIgnoreCase("OK")) {
                Intent intent = new Intent(this, AC_OK.class);
                intent.putExtra("message", "تمت عملية الإرسال بنجاح");
                startActivity(intent);
                finish();
            } else {
                SHOW_ERROR_ALERT(this, response.getString("message"));
            }

        } catch (Exception ex) {
            SHOW_ERROR_ALERT(this, "لم تتم عملية الارسال بنجاح");
        }
    }

    /**
     * Network and timeout errors show a Snackbar on the message field, and a parse error shows the
     * generic alert. Other errors only close the dialog, leaving the typed form for another try.
     */
    private void VOLLEY_ERROR(VolleyError error) {
        PD.hide();
        if (error instanceof NetworkError) {
            Snackbar snack = Snackbar.make(TXT_MESSAGE, "جهازك غير متصل بشبكة الانترنت", Snackbar.LENGTH_LONG);
            snack.show();
        } else if (error instanceof ParseError) {
            SHOW_ERROR_ALERT(this, "لم تتم عملية الارسال بنجاح");
        } else if (error instanceof TimeoutError) {
            Snackbar snack = Snackbar.make(TXT_MESSAGE, "انتهى وقت الطلب يرجى اعادة المحاولة", Snackbar.LENGTH_LONG);
            snack.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests("SEND_NOTES");
    }
}
