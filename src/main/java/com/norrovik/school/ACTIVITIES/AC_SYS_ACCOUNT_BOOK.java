/*
 * Configures an AC_SYS__MASTER screen with a title, a network tag, and a full and a relative URL,
 * both carrying the intent's bran_id and stu_id (0 when the extra is absent).
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;

import com.norrovik.school.R;

public class AC_SYS_ACCOUNT_BOOK extends AC_SYS__MASTER {

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_sys__master;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setup parameters..
        TB_TITLE = "كشف حساب الطالب";
        NETWORK_TAG = "GET_STU_ACC_BOOK";

        long stu_id = getIntent().getLongExtra("stu_id", 0);
        byte bran_id = getIntent().getByteExtra("bran_id", (byte) 0);
        WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/account_book.php?bran_id=" + bran_id + "&stu_id=" + stu_id;
        SR_URL = "account_book.php?bran_id=" + bran_id + "&stu_id=" + stu_id;

        // These fields are set before super.onCreate, so they are already in place when the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
