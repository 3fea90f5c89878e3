/*
 * Splash screen that first copies old preferences, then registers the app's resource colours and
 * two link strings as Firebase Remote Config defaults and activates them. Only after activation
 * finishes does it start the scale animation. Three seconds later it opens AC_MAIN, enqueues a
 * network-bound notification worker and finishes itself. When the ACTIVATE_REMOTE_CONFIG flag is
 * set, a remote fetch is issued after that step is scheduled, so the splash never waits on the
 * network.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.school.R;
import com.norrovik.school.WORKERS.ONLINE_NOTIFICATION_WORKER;

import java.util.HashMap;
import java.util.Map;

public class AC_SPLASH extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // بعض الإعدادات
        super.onCreate(savedInstanceState);
        // COPY_SP runs synchronously before any Remote Config work, so the default preferences
        // already hold the copied values when later screens start.
        setContentView(R.layout.ac_splash);

        // نسخ البيانات
        COPY_SP();

        // initializing Firebase Remote Config
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


        // setting default values
        Map<String, Object> defaultV =  new HashMap<>();

        // Masking with 0xffffff drops the alpha byte, and %06x keeps the leading zeros. For
        // example, 0xFF00001B becomes "00001b", so every default is a six-digit colour.
        String hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.colorPrimary) & 0xffffff);
        if (hexColor.length() == 6) {
            // Each default is stored as a '#rrggbb' string under its RC_ key; for example, a
            // colorPrimary of 0xFF1E88E5 is stored as "#1e88e5".
            defaultV.put("RC_ColorPrimary", "#" + hexColor);
        } else {
            defaultV.put("RC_ColorPrimary", "#0" + hexColor);
        }

        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.colorPrimaryDark) & 0xffffff);
        if (hexColor.length() == 6) {
            defaultV.put("RC_ColorPrimaryDark", "#" + hexColor);
        } else {
            defaultV.put("RC_ColorPrimaryDark", "#0" + hexColor);
        }

        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.colorAccent) & 0xffffff);
        if (hexColor.length() == 6) {
            defaultV.put("RC_ColorAccent", "#" + hexColor);
        } else {
            defaultV.put("RC_ColorAccent", "#0" + hexColor);
        }

        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.TabBgColor) & 0xffffff);
        if (hexColor.length() == 6) {
            defaultV.put("RC_TabBgColor", "#" + hexColor);
        } else {
            defaultV.put("RC_TabBgColor", "#0" + hexColor);
        }

        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.TabNotSelectedColor) & 0xffffff);
        if (hexColor.length() == 6) {
            defaultV.put("RC_TabNotSelectedColor", "#" + hexColor);
        } else {
            defaultV.put("RC_TabNotSelectedColor", "#0" + hexColor);
        }

        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.TabSelectedColor) & 0xffffff);
        if (hexColor.length() == 6) {
            defaultV.put("RC_TabSelectedColor", "#" + hexColor);
        } else {
            defaultV.put("RC_TabSelectedColor", "#0" + hexColor);
        }

        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.TabIndicatorColor) & 0xffffff);
        if (hexColor.length() == 6) {
            defaultV.put("RC_TabIndicatorColor", "#" + hexColor);
        } else {
            defaultV.put("RC_TabIndicatorColor", "#0" + hexColor);
        }

        // The three toolbar colours use the same masking and prepend '#' directly.
        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.TB_TextColor) & 0xffffff);
        defaultV.put("RC_TB_TextColor", "#" + hexColor);

        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.TB_NavigationIconColor) & 0xffffff);
        defaultV.put("RC_TB_NavigationIconColor", "#" + hexColor);

        hexColor = String.format("%06x", ContextCompat.getColor(this, R.color.TB_MenuIconColor) & 0xffffff);
        defaultV.put("RC_TB_MenuIconColor", "#" + hexColor);

        // String resources act as defaults for the WhatsApp link and the Facebook page id, so
        // these keys have a value even before any fetch succeeds.
        defaultV.put("RC_whatsApp_link",getResources().getString(R.string.url_whatsapp_app));
        defaultV.put("RC_facebook_page_id",getResources().getString(R.string.facebook_school_page_id));



        // registering this default values...
        firebaseRemoteConfig.setDefaultsAsync(defaultV).addOnCompleteListener(new OnCompleteListener<Void>() {
            // Called once the defaults task ends, whether it succeeded or failed, so activation is
            // chained here and never starts before the defaults are handed over.
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // activate the defaults, then continue when done
                firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    // Also called whether activation succeeded or not, so the splash always moves
                    // on once activate() finishes.
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                        // after activation, animate the image and go to main activity
                        animateAndOpenMain();

                        // fetching the remote config only when it is enabled
                        if(getResources().getBoolean(R.bool.ACTIVATE_REMOTE_CONFIG)){
                            // animateAndOpenMain only posts a delayed task, so this fetch neither
                            // blocks nor delays the move to AC_MAIN.
                            firebaseRemoteConfig.fetch();
                        }

                    }
                });
            }
        });
    }// END of onCreate

    /**
     * Back presses do nothing, so the user cannot leave during the three-second wait before
     * AC_MAIN opens.
     */
    @Override
    public void onBackPressed(){
        /* back button is disabled on the splash screen */
    }

    /*
     * copies the old "SCHOOL" preferences into the default preferences once
     * */
    void COPY_SP() {
        SharedPreferences school_sp = getSharedPreferences("SCHOOL", MODE_PRIVATE);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The IS_COPIED flag in the default preferences guards the copy, so it runs only until the
        // flag has been written; later launches skip it.
        if (!sp.getBoolean("IS_COPIED", false)) {
            Map<String, ?> allEntries = school_sp.getAll();
            String key;
            Object value;
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                value = entry.getValue();
                key = entry.getKey();
                // Each value is put again by its runtime type; values of any other type, such as
                // string sets, are not copied.
                if (value instanceof String) {
                    sp.edit().putString(key, value.toString()).apply();
                } else if (value instanceof Boolean) {
                    sp.edit().putBoolean(key, (Boolean) value).apply();
                } else if (value instanceof Integer) {
                    sp.edit().putInt(key, (Integer) value).apply();
                } else if (value instanceof Long) {
                    sp.edit().putLong(key, (Long) value).apply();
                } else if (value instanceof Float) {
                    sp.edit().putFloat(key, (Float) value).apply();
                }
            }
            // The flag is set even when the old "SCHOOL" file is empty, so an empty copy is never
            // retried.
            sp.edit().putBoolean("IS_COPIED", true).apply();
        }
    }

    /*
     * animates the splash image, then opens the main activity
     * */
    void animateAndOpenMain() {

        // Splash loading image...
        ImageView IMG = findViewById(R.id.IMG);

        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale);
        // Navigation does not wait for the animation to end; it waits for the fixed delay below.
        IMG.startAnimation(animation);

        // giving extra time for animation then open..
        new Handler().postDelayed(() -> {

            // Runs on the main thread 3000 ms after posting, because the no-argument Handler uses
            // the looper of the thread that creates it.
            Intent intent = new Intent(AC_SPLASH.this, AC_MAIN.class);
            startActivity(intent);

            // schedule the online notification worker once network is available
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ONLINE_NOTIFICATION_WORKER.class)
                    .setConstraints(constraints)
                    .build();

            // Unique work with KEEP means that a request with the same name that is still pending
            // or running is kept, so repeated launches do not stack duplicate workers.
            WorkManager.getInstance(getApplicationContext()).beginUniqueWork(
                    "ONLINE_NOTIFICATION_WORKER",
                    ExistingWorkPolicy.KEEP,
                    oneTimeWorkRequest).enqueue();

            // finish removes the splash from the back stack, so pressing back in AC_MAIN does not
            // return here.
            finish();

        }, 3000);


    }

}
