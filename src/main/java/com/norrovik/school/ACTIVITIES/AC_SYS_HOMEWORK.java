/*
 * Shows the homework for one class division on a given date, fetched from homework.php. onCreate
 * reads the branch, department, level, class and division ids from the intent, each defaulting to
 * 0 when absent. It builds URLs for today's date, starts the base activity, then labels the date
 * and opens a reused date picker when l_date is tapped. GET_DATA_THIS rebuilds both URLs from the
 * current S_DATE and calls GET_DATA, so a new date takes effect only through that call.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norrovik.school.CLASSES.DatePickerFragment;
import com.norrovik.school.R;

import java.util.Calendar;

public class AC_SYS_HOMEWORK extends AC_SYS__MASTER
{
   public String S_DATE;
   private DialogFragment newFragment;
   private byte BRAN_ID;
   private byte DEP_ID;
   private byte LEVEL_ID;
   private byte CLASS_ID;
   private byte DIV_ID;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      TB_TITLE = "الواجبات اليومية";
      NETWORK_TAG  = "GET_HOMEWORK";

      BRAN_ID  = getIntent().getByteExtra("bran_id", (byte) 0);
      DEP_ID   = getIntent().getByteExtra("dep_id", (byte) 0);
      LEVEL_ID = getIntent().getByteExtra("level_id", (byte) 0);
      CLASS_ID = getIntent().getByteExtra("class_id", (byte) 0);
      DIV_ID   = getIntent().getByteExtra("div_id", (byte) 0);

      // The month from Calendar is zero-based, so one is added. Day 9 of month index 10 gives
      // "-11-9" in S_DATE and "9 / 11" in the label.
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

      WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/homework.php?bran_id=" + BRAN_ID + "&dep_id=" + DEP_ID + "&level_id=" + LEVEL_ID + "&class_id=" + CLASS_ID+ "&div_id=" + DIV_ID + "&date=" + S_DATE;
      SR_URL = "homework.php?bran_id=" + BRAN_ID + "&dep_id=" + DEP_ID + "&level_id=" + LEVEL_ID + "&class_id=" + CLASS_ID+ "&div_id=" + DIV_ID + "&date=" + S_DATE;

      super.onCreate(savedInstanceState);

      // This screen always uses the ac_sys_get_by_date layout, so txt_date and l_date are looked
      // up without a flag check, unlike in the evaluation screen.
      final TextView txt_date = findViewById(R.id.txt_date);
      String DATE_MESSAGE = "التاريخ : %d / %d / %d م ";
      // The label lists day, then month, then year, which is the reverse of the year-month-day
      // order in S_DATE.
      txt_date.setText(String.format(DATE_MESSAGE, calendar.get(Calendar.DAY_OF_MONTH), m , y));

      HANDLE_EVENTS_THIS();
   }

   private void HANDLE_EVENTS_THIS()
   {
      findViewById(R.id.l_date).setOnClickListener(view ->
      {
         if (newFragment == null)
            newFragment = new DatePickerFragment();
         newFragment.show(getSupportFragmentManager(), "datePicker");
      });
   }

   /**
    * Public, and it rebuilds the URLs each time because S_DATE is public and may be replaced after
    * onCreate.
    */
   public void GET_DATA_THIS()
   {
      WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/homework.php?bran_id=" + BRAN_ID + "&dep_id=" + DEP_ID + "&level_id=" + LEVEL_ID + "&class_id=" + CLASS_ID+ "&div_id=" + DIV_ID + "&date=" + S_DATE;
      SR_URL = "homework.php?bran_id=" + BRAN_ID + "&dep_id=" + DEP_ID + "&level_id=" + LEVEL_ID + "&class_id=" + CLASS_ID+ "&div_id=" + DIV_ID + "&date=" + S_DATE;
      GET_DATA();
   }

   @Override
   protected int LAYOUT_RES_ID()
   {
      return R.layout.ac_sys_get_by_date;
   }
}
