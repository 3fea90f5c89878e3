/*
 * Runs a login screen that checks both fields are filled, shows a modal spinner, makes sure a
 * push-messaging token is available, and then posts the credentials to the server. The token is
 * read from the SR preferences inherited from the parent class, or fetched from Firebase Messaging
 * and stored there first. LOGIN_REQUEST sends user id, password, token and device id as JSON to
 * login_check.php. LOGIN_RESPONSE and LOGIN_ERROR close the dialog and either finish with
 * RESULT_OK or show a message. Every request carries NETWORK_TAG, so a new attempt cancels an
 * older one and onDestroy cancels whatever is still queued.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import org.json.JSONObject;

public class AC_LOGIN  extends AC__MASTER implements View.OnClickListener {
    private EditText USER_ID, PASSWORD;
    private ProgressDialog PD;
    private final String NETWORK_TAG = "LOGIN";
    /**
     * Filled in attemptLogin, either from preferences or from the Firebase callback, and read by
     * LOGIN_REQUEST, so it must be set before that call.
     */
    private String TOKEN_ID;


    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the parent's
        // onCreate runs.
        TB_TITLE = "تسجيل الدخول";
        super.onCreate(savedInstanceState);

        USER_ID = (EditText) findViewById(R.id.user_id);
        PASSWORD = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(this);

        // Raises IMG1 above siblings that share its parent, so it draws over overlapping views.
        ViewCompat.setTranslationZ(findViewById(R.id.IMG1), 100);
        // Any failure loading the icons is ignored, and the fields just stay without leading
        // icons.
        try {
            Drawable USER_ICON = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_person, null);
            Drawable PASSWORD_ICON = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lock_black_24dp, null);
            USER_ID.setCompoundDrawablesWithIntrinsicBounds(USER_ICON, null, null, null);
            PASSWORD.setCompoundDrawablesWithIntrinsicBounds(PASSWORD_ICON, null, null, null);


        }catch (Exception ignored){

        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            attemptLogin();
        }
    }

    /**
     * Validates in order, user id and then password, and stops at the first empty field with focus
     * and a toast. Only after both checks pass are the keyboard hidden and the network work
     * started.
     */
    private void attemptLogin() {
        // Store values at the time of the login attempt.
        String USER_ID_VALUE = USER_ID.getText().toString();
        String USER_PASSWORD_VALUE = PASSWORD.getText().toString();
        if (TextUtils.isEmpty(USER_ID_VALUE)){
            USER_ID.requestFocus();
            SHOW_TOAST("يجب إدخال رقم المستخدم");
            return;
        }
        if (TextUtils.isEmpty(USER_PASSWORD_VALUE)){
            PASSWORD.requestFocus();
            SHOW_TOAST("يجب إدخال كلمة المرور");
            return;
        }
        // Only a focused view supplies a window token for hiding the keyboard, so nothing is
        // hidden when no view has focus.
        View FOCUSED_VIEW=getCurrentFocus();
        if (FOCUSED_VIEW!=null) {
            InputMethodManager INPUT_MANAGER = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (INPUT_MANAGER != null) {
                INPUT_MANAGER.hideSoftInputFromWindow(FOCUSED_VIEW.getWindowToken(), 0);
            }
        }
        SHOW_PROGRESS();
        // A stored token longer than 5 characters is reused. Otherwise a new token is fetched and
        // saved before logging in; if the fetch fails, the dialog closes with an error. The
        // listeners are scoped to this activity.
        TOKEN_ID=SR.getString("TOKEN_ID","");
        if (TOKEN_ID.length()>5){
            LOGIN_REQUEST();
        }else{
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(AC_LOGIN.this, s -> {
                TOKEN_ID=s;
                SR.edit().putString("TOKEN_ID",TOKEN_ID).apply();
                LOGIN_REQUEST();
            }).addOnFailureListener(AC_LOGIN.this, e -> {
                PD.hide();
                SHOW_ERROR_ALERT(AC_LOGIN.this,"معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
            });
        }
    }


    /**
     * Creates the dialog once and reuses it on later attempts. It cannot be cancelled, so it stays
     * until a response or error handler hides it.
     */
    private void SHOW_PROGRESS() {
        if (PD == null) {
            PD = new ProgressDialog(AC_LOGIN.this);
            PD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            PD.setIndeterminate(true);
            PD.setMessage("تسجيل الدخول ...");
            PD.setCancelable(false);
        }
        PD.show();
    }


    /**
     * Reads the text fields again at send time instead of using the values checked in
     * attemptLogin. The fixed "app_version" and "can_pull" values go with every login.
     */
    private void LOGIN_REQUEST() {
        try {
            String DATA_URL = (getString(R.string.website_base_url)+"json/login_check.php");
            // Drops any earlier login still queued, so only the latest attempt's callbacks run.
            AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
            JSONObject SEND_PARMS = new JSONObject();
            SEND_PARMS.put("na", "YOUR_API_KEY");
            SEND_PARMS.put("app_version", 18);
            SEND_PARMS.put("user_id", USER_ID.getText());
            SEND_PARMS.put("user_pwd", PASSWORD.getText());
            SEND_PARMS.put("token_id", TOKEN_ID);
            SEND_PARMS.put("android_id", Tools.GET_ANDROID_ID(getApplicationContext()));
            SEND_PARMS.put("can_pull", "Y");
            JsonObjectRequest JSON_OBJ_REQUEST = new JsonObjectRequest(Request.Method.POST, DATA_URL, SEND_PARMS, this::LOGIN_RESPONSE, this::LOGIN_ERROR);
            // Sets a 10-second timeout per try, with Volley's default retry count and backoff
            // multiplier.
            JSON_OBJ_REQUEST.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            JSON_OBJ_REQUEST.setTag(NETWORK_TAG);
            // Turns off caching so every attempt reaches the server.
            JSON_OBJ_REQUEST.setShouldCache(false);
            AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(JSON_OBJ_REQUEST);
        } catch (Exception ignored) {

        }
    }

    private void LOGIN_RESPONSE(JSONObject RESPONSE) {
        try {
            // Only the exact result "OK" counts as success. Any other value shows the server's
            // "message" text as the error.
            if (RESPONSE.getString("result").equals("OK")) {
                PD.hide();
                SR.edit()
                        .putString("REF_USER_ID", USER_ID.getText().toString())
                        .apply();

                // The flag is true only when the message is exactly "token_updated". A different
                // message or no message at all stores false.
                if (RESPONSE.has("message")){
                    if (RESPONSE.getString("message").equals("token_updated")){
                        SR.edit().putBoolean("REF_IS_TOKEN_SENT", true).apply();
                    }else{
                        SR.edit().putBoolean("REF_IS_TOKEN_SENT", false).apply();
                    }
                }else{
                    SR.edit().putBoolean("REF_IS_TOKEN_SENT", false).apply();
                }

                // Tells the launching activity the login succeeded before this screen closes.
                setResult(RESULT_OK);
                finish();
            } else {
                PD.hide();
                SHOW_ERROR_ALERT(AC_LOGIN.this,RESPONSE.getString("message"));
            }
        } catch (Exception ignored) {
            PD.hide();
            SHOW_ERROR_ALERT(AC_LOGIN.this,"معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        }
    }

    /**
     * Hides the dialog first for every error type. A network error shows an alert, a timeout shows
     * a snackbar anchored to the user id field, and server, auth and parse errors only close the
     * dialog.
     */
    private void LOGIN_ERROR(VolleyError ERROR) {
        PD.hide();
        if (ERROR instanceof NetworkError) {
            SHOW_ERROR_ALERT(AC_LOGIN.this,"غير متصل بشبكة الانترنت");
        } else if (ERROR instanceof ServerError) {
        } else if (ERROR instanceof AuthFailureError) {
        } else if (ERROR instanceof ParseError) {
        } else if (ERROR instanceof TimeoutError) {
            Snackbar.make(USER_ID, "انتهى وقت الطلب الرجاء إعادة المحاولة", Snackbar.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Marks the result as cancelled and still passes the item on to the parent's
                // handling.
                this.setResult(RESULT_CANCELED);

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an in-flight login so its callbacks do not reach a destroyed activity, and
        // releases the dialog's window.
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
        if (PD != null) PD.dismiss();
    }
}
