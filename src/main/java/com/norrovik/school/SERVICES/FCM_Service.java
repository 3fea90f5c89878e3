/*
 * Receives Firebase Cloud Messaging callbacks and turns each one into background WorkManager jobs
 * that need a connected network. On a new token it saves the token under TOKEN_ID in default
 * shared preferences and clears three REF_ flags. It then queues FCM_TOKEN_REFRESH_WORKER and
 * ONLINE_NOTIFICATION_WORKER. On an incoming message it queues only ONLINE_NOTIFICATION_WORKER.
 * Both workers read the saved token and fail when it is empty, so it is written before either job
 * is queued.
 */
package com.norrovik.school.SERVICES;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norrovik.school.WORKERS.FCM_TOKEN_REFRESH_WORKER;
import com.norrovik.school.WORKERS.ONLINE_NOTIFICATION_WORKER;

public class FCM_Service extends FirebaseMessagingService
{

    public FCM_Service()
    {
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        SharedPreferences sr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Both workers read the token from this key, and each returns failure when the key is
        // empty or missing.
        sr.edit().putString("TOKEN_ID", token).apply();

        // reset the flags so the TOKEN refresh worker sends the new token again
        sr.edit().putBoolean("REF_IS_TOKEN_SENT",false).apply();
        // Clearing these flags as well makes the refresh worker repeat the old-topic unsubscribe
        // and the ALL2 subscribe for the new token.
        sr.edit().putBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE",false).apply();
        sr.edit().putBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE",false).apply();

        // construct the work request for token sending
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest refreshWorker = new OneTimeWorkRequest.Builder(FCM_TOKEN_REFRESH_WORKER.class)
                .setConstraints(constraints)
                .build();

        // With KEEP, if unfinished work named FCM_TOKEN_WORKER already exists, this request is
        // dropped instead of replacing that work.
        WorkManager.getInstance(getApplicationContext()).beginUniqueWork("FCM_TOKEN_WORKER", ExistingWorkPolicy.KEEP, refreshWorker).enqueue();

        // construct the work request for new messages retrieval
        OneTimeWorkRequest FCM_Worker_OneTimeRequest = new OneTimeWorkRequest.Builder(ONLINE_NOTIFICATION_WORKER.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(getApplicationContext()).beginUniqueWork("ONLINE_NOTIFICATION_WORKER", ExistingWorkPolicy.KEEP, FCM_Worker_OneTimeRequest).enqueue();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        super.onMessageReceived(remoteMessage);

        // construct the work request for new message retrieval

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // The payload in remoteMessage is not read; the worker fetches new messages from the
            // server itself.
            OneTimeWorkRequest FCM_Worker_OneTimeRequest = new OneTimeWorkRequest.Builder(ONLINE_NOTIFICATION_WORKER.class)
                    .setConstraints(constraints)
                    .build();

            // Because of KEEP, a burst of pushes while a fetch is still pending leads to one
            // fetch, not one per push.
            WorkManager.getInstance(getApplicationContext()).beginUniqueWork("ONLINE_NOTIFICATION_WORKER", ExistingWorkPolicy.KEEP, FCM_Worker_OneTimeRequest).enqueue();
  }
}
