/*
 * Lists programs in a vertical RecyclerView over the background template. The list given to
 * AD_PROGRAMS is created empty here, and nothing in this class adds to it.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrovik.school.ADAPTERS.AD_PROGRAMS;
import com.norrovik.school.DM.PROGRAMS_ENTITY;
import com.norrovik.school.R;

import java.util.ArrayList;

public class AC_SCHOOL_PROGRAMS extends AC__MASTER implements View.OnClickListener {

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_school_programs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TB_TITLE = "برامج سماء عدن النوعية";
        super.onCreate(savedInstanceState);
        ImageView bg = findViewById(R.id.bg_img);
        Glide.with(getBaseContext()).load(R.drawable.bg_template).into(bg);
        ArrayList<PROGRAMS_ENTITY> list = new ArrayList<>();

        RecyclerView rv = findViewById(R.id.RV);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The third argument is this activity, which implements View.OnClickListener.
        AD_PROGRAMS Adapter = new AD_PROGRAMS(Glide.with(this), list, this);
        rv.setAdapter(Adapter);
    }

    @Override
    public void onClick(View view) {
    }
}
