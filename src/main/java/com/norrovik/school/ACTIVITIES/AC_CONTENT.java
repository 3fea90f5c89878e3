/*
 * Builds a content screen from Intent extras, then schedules a background job for the same
 * content. Each optional block (action bar title, image card with manager texts, title, HTML body)
 * is shown when its extra is present and set to GONE otherwise. The "content_code" extra is passed
 * as input data to an APP_CONTENT_WORKER request that runs only with a connected network. The job
 * is enqueued as unique work named after the content code with KEEP, so opening the same content
 * again while its job is still pending or running does not queue a second one.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

public class AC_CONTENT extends AC__MASTER {
    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent MY_INTENT = getIntent();

        Glide.with(getBaseContext()).load(R.drawable.bg_template).into((ImageView) findViewById(R.id.bg_img));
        // If the extra is absent this is null, and the unique work name below becomes
        // "APP_CONTENT_WORKER_null".
        String CONTENT_CODE=MY_INTENT.getStringExtra("content_code");
        Data.Builder DATA = new Data.Builder();
        DATA.putString("content_code",CONTENT_CODE);


        if (MY_INTENT.hasExtra("ac_title")){
             ActionBar AB = getSupportActionBar();
             AB.setTitle(MY_INTENT.getStringExtra("ac_title"));
        }

        // The image, its card and both manager lines are shown or hidden together. An "img" extra
        // always brings the fixed manager name and description strings.
        if (MY_INTENT.hasExtra("img")){
            findViewById(R.id.card_img).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.IMG)).setImageResource(MY_INTENT.getIntExtra("img",0));
            findViewById(R.id.txt_MANAGER1).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_MANAGER2).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txt_MANAGER1)).setText(R.string.manager_name);
            ((TextView)findViewById(R.id.txt_MANAGER2)).setText(R.string.manager_desc);
        }else{
            findViewById(R.id.card_img).setVisibility(View.GONE);
            findViewById(R.id.txt_MANAGER1).setVisibility(View.GONE);
            findViewById(R.id.txt_MANAGER2).setVisibility(View.GONE);
        }

        if (MY_INTENT.hasExtra("title")) {
            findViewById(R.id.txt_TITLE).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txt_TITLE)).setText(MY_INTENT.getStringExtra("title"));
        }else{
            findViewById(R.id.txt_TITLE).setVisibility(View.GONE);
        }

        if (MY_INTENT.hasExtra("content")) {
            findViewById(R.id.txt_CONTENT).setVisibility(View.VISIBLE);
            // Compact mode keeps paragraphs tight, and the two separator flags still put lists and
            // list items on their own lines.
            Spanned content = HtmlCompat.fromHtml(MY_INTENT.getStringExtra("content"), HtmlCompat.FROM_HTML_MODE_COMPACT | HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM);
            ((TextView)findViewById(R.id.txt_CONTENT)).setText(content);
        }else{
            findViewById(R.id.txt_CONTENT).setVisibility(View.GONE);
        }

        Constraints myConstraints =  new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest CONTENT_REQUEST=new OneTimeWorkRequest.Builder(APP_CONTENT_WORKER.class).setConstraints(myConstraints).setInputData(DATA.build()).build();
        // KEEP means a request with this name that has not finished wins, and the new
        // CONTENT_REQUEST is dropped.
        WorkManager.getInstance(getApplicationContext()).beginUniqueWork("APP_CONTENT_WORKER_"+CONTENT_CODE, ExistingWorkPolicy.KEEP,CONTENT_REQUEST).enqueue();


    }
}
