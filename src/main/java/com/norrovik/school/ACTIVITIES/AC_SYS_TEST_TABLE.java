/*
 * Shows a class division's test timetables from test_table.php. The division is identified by five
 * ids read from the intent, each defaulting to 0 when absent. Everything after building the URLs
 * is left to the base activity.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;

import com.norrovik.school.R;

public class AC_SYS_TEST_TABLE extends AC_SYS__MASTER
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      TB_TITLE = "جداول الإختبارات";
      NETWORK_TAG = "GET_TEST_TABLE";

      byte BRAN_ID  = getIntent().getByteExtra("bran_id", (byte) 0);
      byte DEP_ID   = getIntent().getByteExtra("dep_id", (byte) 0);
      byte LEVEL_ID = getIntent().getByteExtra("level_id", (byte) 0);
      byte CLASS_ID = getIntent().getByteExtra("class_id", (byte) 0);
      byte DIV_ID   = getIntent().getByteExtra("div_id", (byte) 0);

      // The ids are kept as locals because the URL is built only once here and no method in this
      // class rebuilds it later.
      WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/test_table.php?bran_id=" + BRAN_ID + "&dep_id=" + DEP_ID + "&level_id=" + LEVEL_ID + "&class_id=" + CLASS_ID + "&div_id=" + DIV_ID;
      SR_URL = "test_table.php?bran_id=" + BRAN_ID + "&dep_id=" + DEP_ID + "&level_id=" + LEVEL_ID + "&class_id=" + CLASS_ID + "&div_id=" + DIV_ID;

      super.onCreate(savedInstanceState);
   }
   @Override
   protected int LAYOUT_RES_ID() {
      return R.layout.ac_sys__master;
   }
}
