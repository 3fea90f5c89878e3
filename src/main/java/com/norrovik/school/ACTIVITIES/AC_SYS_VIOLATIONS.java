/*
 * Lists a student's violations and the actions taken, fetched from stu_violations.php. The student
 * and branch ids come from the intent and default to 0 when absent.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;

import com.norrovik.school.R;

public class AC_SYS_VIOLATIONS extends AC_SYS__MASTER
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      TB_TITLE = "المخالفات والإجراءات";
      NETWORK_TAG = "GET_STU_VIOLATIONS";

      long  STU_ID  = getIntent().getLongExtra("stu_id", 0);
      byte BRAN_ID = getIntent().getByteExtra("bran_id", (byte) 0);

      WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/stu_violations.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID;
      SR_URL = "stu_violations.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID;

      // The URLs, title and tag are set first, so they are in place when the base class's onCreate
      // runs.
      super.onCreate(savedInstanceState);
   }
   @Override
   protected int LAYOUT_RES_ID() {
      return R.layout.ac_sys__master;
   }
}
