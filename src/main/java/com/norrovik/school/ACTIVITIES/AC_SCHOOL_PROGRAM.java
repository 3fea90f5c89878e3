/*
 * Shows one program page shaped by the p_id extra: 4 hides tv11, 5 replaces its text, and any
 * other value, including the default 0, leaves tv11 as inflated. It also loads the background
 * template and gives the main image a height of half its available width. Exceptions in setup are
 * swallowed.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

public class AC_SCHOOL_PROGRAM extends AC__MASTER {

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_school_program;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // p_id is read before super.onCreate; it is 0 when the extra is absent.
        Intent i = getIntent();
        int P_ID = i.getIntExtra("p_id", 0);
        TB_TITLE = "";
        super.onCreate(savedInstanceState);
        try {
            ImageView bg = findViewById(R.id.bg_img);
            Glide.with(getBaseContext()).load(R.drawable.bg_template).into(bg);

            // Image height is half of the screen width minus margins
            ImageView imgPO = findViewById(R.id.img);
            ViewGroup.LayoutParams params = imgPO.getLayoutParams();
            // Example: on a 1080 px screen where dpToPx gives 60 px, the width is 1020 and the
            // height 510. Only the height of the existing params object is changed.
            int width = Tools.getScreenWidth() - Tools.dpToPx(this, 20);
            params.height = (int) (width * 0.5);
            Glide.with(this).asBitmap().load(0)
                    .apply(RequestOptions.centerCropTransform().centerInside())
                    .into(imgPO);

            if (P_ID == 4) {
                TextView tv = findViewById(R.id.tv11);
                tv.setVisibility(View.GONE);
            } else if (P_ID == 5) {
                TextView tv = findViewById(R.id.tv11);
                tv.setText("التعريف بالنادي");
            }

        } catch (Exception ignored) {
        }

    }
}
