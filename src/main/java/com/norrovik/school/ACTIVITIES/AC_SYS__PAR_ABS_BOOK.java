/*
 * Points the shared master screen at the par_abs_book endpoint for the user_id passed in the
 * intent, caching under a matching key.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;

import com.norrovik.school.R;

public class AC_SYS__PAR_ABS_BOOK extends AC_SYS__MASTER {

    String USER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        TB_TITLE = "الغياب التراكمي للطلاب";
        NETWORK_TAG = "GET_PAR_ABS_BOOK";
        USER_ID = getIntent().getStringExtra("user_id");
        WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/par_abs_book.php?user_id=" + USER_ID;
        SR_URL="par_abs_book.php?user_id=" + USER_ID;

        // Title, tag, URL and cache key must be set before this call, because the base onCreate
        // builds the toolbar and starts loading.
        super.onCreate(savedInstanceState);


    }

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_sys__master;
    }


}
