/*
 * Base activity for the app's screens. It gets the remote config, the default SharedPreferences
 * and the globals singleton, then inflates the subclass's LAYOUT_RES_ID and builds the toolbar
 * from TB_TITLE. Subclasses must set TB_TITLE before calling super.onCreate, since the toolbar
 * title is read here. The layout must contain R.id.toolbar for the remote-config colours to apply.
 * The toast, progress dialog and alert helpers each reuse one stored instance.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.GLOBALS_Singleton;
import com.norrovik.school.UTILITES.Tools;

public abstract class AC__MASTER extends AppCompatActivity {
     FirebaseRemoteConfig FRC;
     SharedPreferences SR;
     String TB_TITLE="";
     Boolean TB_SHOW_HOME_AS_UP=true;
     Menu MAIN_NAVIGATION_MENU,MAIN_OPTIONS_MENU;
     private Toast TOAST;
     private AlertDialog.Builder ADB;
     ProgressDialog PD;
     GLOBALS_Singleton globals;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FRC, SR and globals are set before super.onCreate so subclass code running after it can
        // use them.
        FRC=FirebaseRemoteConfig.getInstance();
        SR = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        globals=GLOBALS_Singleton.getInstance(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_RES_ID());

        // TB_TITLE and TB_SHOW_HOME_AS_UP are read here, so later changes do not reach the toolbar
        // unless it is updated separately.
        Tools.CREATE_ADV_TOOLBAR(this, TB_TITLE,TB_SHOW_HOME_AS_UP);
        Tools.SET_NavigationIconColor(this,Color.parseColor("#ffffff"));

        SET_REMOTE_CONFIG();

    }




    private void SET_REMOTE_CONFIG(){
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            // Only values longer than three characters are applied, so an empty value keeps the
            // theme colour; e.g. "#fff" passes. A parse failure or a missing toolbar is ignored.
            if(FRC.getString("RC_ColorPrimary").length()>3)
                toolbar.setBackgroundColor(Color.parseColor(FRC.getString("RC_ColorPrimary")));
            if(FRC.getString("RC_ColorPrimaryDark").length()>3)
                Tools.setSystemBarColor(this, Color.parseColor(FRC.getString("RC_ColorPrimaryDark")));
        }catch (Exception e){}
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Tools.SET_MenuIconColor(menu,Color.parseColor("#ffffff"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    void SHOW_TOAST(String MSG){

        // Cancelling the previous toast makes rapid calls replace the message instead of queueing
        // several.
        if(TOAST!=null)TOAST.cancel();
        TOAST=Toast.makeText(this,MSG,Toast.LENGTH_SHORT);
        TOAST.show();
    }

    void SHOW_PROGRESS_DIALOG(String msg){
        // The dialog is created once, spinner-style and non-cancelable, so callers must dismiss PD
        // themselves.
        if(PD==null) {
            PD = new ProgressDialog(this);
           PD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
           PD.setIndeterminate(true);
           PD.setCancelable(false);
        }
        PD.setMessage(msg);

        PD.show();
    }

    void SHOW_ERROR_ALERT(Context context, String Message){
        Drawable icon= ContextCompat.getDrawable(context,R.drawable.ic_error_outline);

        // The builder is shared with SHOW_ALERT and keeps the context from its first call; title
        // and message are reset on every call.
        if(ADB==null) {
            ADB = new AlertDialog.Builder(context);
            ADB.setPositiveButton("موافق",null);
        }

        ADB.setTitle("خطأ");
        ADB.setMessage(Message);
        try {
            ADB.setIcon(icon);
        }catch (Exception ignored){}
        ADB.create().show();

    }

    void SHOW_ALERT(Context context, String Message){

        if(ADB==null) {
            ADB = new AlertDialog.Builder(context);
            ADB.setPositiveButton("موافق",null);
        }

        // Title and icon are cleared because the shared builder may still hold those set by
        // SHOW_ERROR_ALERT.
        ADB.setTitle("");
        ADB.setIcon(null);
        ADB.setMessage(Message);
        ADB.create().show();

    }


    /**
     * Called from onCreate to choose the content view before the toolbar is built.
     */
    protected abstract int LAYOUT_RES_ID();




}
