/*
 * Shows a student's evaluation for one date, fetched from stu_evaluation.php. onCreate reads the
 * student and branch ids from the launching intent and builds the request URLs for today's date
 * before handing over to the base activity. When the is_EVALUATION_DAILY flag is on, it also shows
 * the date and opens a date picker on tap. GET_DATA_THIS rebuilds the URLs from whatever S_DATE
 * holds at that moment and refetches, so a new date takes effect only if S_DATE is set first and
 * this method is called after it.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norrovik.school.CLASSES.DatePickerFragment;
import com.norrovik.school.R;

import java.util.Calendar;

public class AC_SYS_EVALUATION extends AC_SYS__MASTER
{
   long      STU_ID;
   byte      BRAN_ID = 1;
   public String    S_DATE;
   private DialogFragment newFragment;

   /**
    * The is_EVALUATION_DAILY flag must agree with the same check in onCreate, because txt_date and
    * l_date are looked up only when it is true.
    */
   @Override
   protected int LAYOUT_RES_ID()
   {
      if (getResources().getBoolean(R.bool.is_EVALUATION_DAILY))
         return R.layout.ac_sys_homework;
      else
         return R.layout.ac_sys__master;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      TB_TITLE     = "تقييم الطالب";
      NETWORK_TAG  = "GET_STU_EVALUATION";
      STU_ID  = getIntent().getLongExtra("stu_id", 0);
      BRAN_ID = getIntent().getByteExtra("bran_id", (byte) 0);

      // Calendar.MONTH counts from zero, so one is added for both the URL and the label. A month
      // index of 2 with day 5 gives the date part "-3-5", with no zero padding.
      Calendar calendar = Calendar.getInstance();
      int m,y;
      y = calendar.get(Calendar.YEAR);
      if (calendar.get(Calendar.MONTH) == 12)
      {
         y+=1;
         m=1;
      }
      else
      {
         m = calendar.get(Calendar.MONTH)+1;
      }
      S_DATE = y+ "-" + m + "-" + calendar.get(Calendar.DAY_OF_MONTH);

      WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/stu_evaluation.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&date=" + S_DATE;
      SR_URL = "stu_evaluation.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&date=" + S_DATE;

      // The title, tag and URLs are assigned before this call, so they are already set while the
      // base class's onCreate runs.
      super.onCreate(savedInstanceState);

      if (getResources().getBoolean(R.bool.is_EVALUATION_DAILY))
      {
         final TextView txt_date = findViewById(R.id.txt_date);
         String DATE_MESSAGE = "التاريخ : %d / %d / %d م ";
         txt_date.setText(String.format(DATE_MESSAGE, calendar.get(Calendar.DAY_OF_MONTH), m , y));
         HANDLE_EVENTS_THIS();
      }
   }
   private void HANDLE_EVENTS_THIS()
   {
      findViewById(R.id.l_date).setOnClickListener(view ->
      {
         // The picker is created on the first tap and reused on later taps, each time shown under
         // the tag "datePicker".
         if (newFragment == null)
            newFragment = new DatePickerFragment();
         newFragment.show(getSupportFragmentManager(), "datePicker");
      });
   }
   /**
    * Public, and it rebuilds the URLs instead of keeping those from onCreate, because S_DATE is
    * public and may have been replaced since then.
    */
   public void GET_DATA_THIS()
   {
      WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/stu_evaluation.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&date=" + S_DATE;
      SR_URL = "stu_evaluation.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&date=" + S_DATE;
      GET_DATA();
   }
}
