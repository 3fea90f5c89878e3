/*
 * Lists the branches as four rows, and one listener serves all of them. Tapping a row opens
 * AC_BRAN_DETAIL with that row's view id in the "id" extra, which the detail screen compares
 * against the same L_1 to L_4 ids.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrovik.school.R;

public class AC_BRAN_MAIN extends AC__MASTER implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Assigned before super.onCreate, so the title is already set when the base class's
            // onCreate runs.
            TB_TITLE = "فروعنا";

            super.onCreate(savedInstanceState);
            Glide.with(getBaseContext()).load(R.drawable.bg_template).into((ImageView) findViewById(R.id.bg_img));

        findViewById(R.id.L_1).setOnClickListener(this);
        findViewById(R.id.L_2).setOnClickListener(this);
        findViewById(R.id.L_3).setOnClickListener(this);
        findViewById(R.id.L_4).setOnClickListener(this);


        }
        catch (Exception ex){Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();}
    }

    @Override
    public void onClick(View v) {



        Intent intent = new Intent(AC_BRAN_MAIN.this,AC_BRAN_DETAIL.class);
        intent.putExtra("id", v.getId());
        startActivity(intent);

    }

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_bran_main;
    }
}
