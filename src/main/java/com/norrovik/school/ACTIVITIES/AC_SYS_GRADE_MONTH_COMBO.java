/*
 * Shows a student's monthly grades for a chosen semester and month, fetched from grade_month.php.
 * onCreate builds the first request for semester 1 and month 1 and lets the base activity start.
 * It then fills two spinners: one with two fixed semester names, the other with the MONTHS_LIST
 * resource array. A single listener serves both spinners, so each selection updates only SEM_ID or
 * MONTH_ID, keeps the other value from earlier, rebuilds both URLs and calls GET_DATA.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.norrovik.school.R;

public class AC_SYS_GRADE_MONTH_COMBO extends AC_SYS__MASTER
{
   /**
    * SEM_ID and MONTH_ID start at 1 to match the first entry of each spinner. They always hold
    * 1-based positions.
    */
   private byte  SEM_ID=1, MONTH_ID=1, BRAN_ID;
   private Long STU_ID;
   private AppCompatSpinner SPINNER_SEM, SPINNER_MONTH;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      TB_TITLE = "التحصيل الشهري";
      NETWORK_TAG = "GET_GRADE_SEM";
      STU_ID  = getIntent().getLongExtra("stu_id", 0);
      BRAN_ID = getIntent().getByteExtra("bran_id", (byte) 0);

      WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/grade_month.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&sem_id=" + SEM_ID + "&month_id=" + MONTH_ID;
      SR_URL = "grade_month.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&sem_id=" + SEM_ID+ "&month_id=" + MONTH_ID;

      super.onCreate(savedInstanceState);

      String[] SEMs = {"الفصل الأول", "الفصل الثاني"};
      ArrayAdapter<String> spAdapterSems   = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SEMs);
      spAdapterSems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      String[] months = getResources().getStringArray(R.array.MONTHS_LIST);
      ArrayAdapter<String> spAdapterMonths  = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
      spAdapterMonths.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      // The views are looked up after super.onCreate, and the adapter calls just below need the
      // spinners found here.
      FIND_VIEWS_THIS();

      SPINNER_SEM.setAdapter(spAdapterSems);
      SPINNER_MONTH.setAdapter(spAdapterMonths);

      // The listeners are attached last, after both adapters are set.
      HANDLE_EVENTS_THIS();
   }

   private void FIND_VIEWS_THIS()
   {
      SPINNER_SEM = findViewById(R.id.s1);
      SPINNER_MONTH = findViewById(R.id.s2);
   }

   private void HANDLE_EVENTS_THIS()
   {
      AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
      {

         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
         {
            // The shared listener tells the spinners apart by id: s1 is the semester spinner, and
            // any other id is taken as the month spinner. Positions are zero-based, so the third
            // month entry, at position 2, yields MONTH_ID 3.
            if (parent.getId() == R.id.s1)
            {
               SEM_ID = (byte) (position+1);
            }
            else
            {
               MONTH_ID = (byte) (position+1);
            }
            WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/grade_month.php?bran_id=" + BRAN_ID+ "&stu_id=" + STU_ID + "&sem_id=" + SEM_ID + "&month_id=" + MONTH_ID;
            SR_URL = "grade_month.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&sem_id=" + SEM_ID + "&month_id=" + MONTH_ID;
            GET_DATA();
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent)
         {

         }
      };
      SPINNER_SEM.setOnItemSelectedListener(onItemSelectedListener);
      SPINNER_MONTH.setOnItemSelectedListener(onItemSelectedListener);
   }
   @Override
   protected int LAYOUT_RES_ID()
   {
      return R.layout.ac_sys_grade_month_combo;
   }
}
