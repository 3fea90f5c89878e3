/*
 * Screen with one button that schedules FCM_TOKEN_REFRESH_WORKER to run once through WorkManager,
 * as soon as the device has a network connection.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.norrovik.school.R;
import com.norrovik.school.WORKERS.FCM_TOKEN_REFRESH_WORKER;

public class AC_TEST extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_test);

        findViewById(R.id.button2).setOnClickListener(view -> {
            Constraints.Builder builder = new Constraints.Builder();
            // The work waits until a network connection is available.
            builder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = builder.build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FCM_TOKEN_REFRESH_WORKER.class)
                    .setConstraints(constraints)
                    .build();

            // Unique work with KEEP: while a request under this name is still pending or running,
            // later taps add nothing.
            WorkManager.getInstance(getApplicationContext()).beginUniqueWork
                    ("hgfhg", ExistingWorkPolicy.KEEP, request).enqueue();

        });
    }

}
