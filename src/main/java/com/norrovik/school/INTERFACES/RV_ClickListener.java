package com.norrovik.school.INTERFACES;

import android.view.View;

/**
 * Click and long-click of a RecyclerView row, with the row's adapter position.
 */
public interface RV_ClickListener {

    void onClick(View v, int Position);

    void onLongClick(View v, int Position);
}
