/*
 * Shows a student's semester grades from grade_sem.php, with a two-tab bar that chooses the
 * semester. The first request is built for semester 1 before the base activity starts. The tab at
 * position 1 is then selected before any listener is attached, so that selection sends no request.
 * Later tab changes cancel pending requests under NETWORK_TAG, recompute SEM_ID and refetch. The
 * tab bar's colours come from four FRC strings.
 */
package com.norrovik.school.ACTIVITIES;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.R;

public class AC_SYS_GRADE_SEM extends AC_SYS__MASTER
{
   private byte BRAN_ID = 1, SEM_ID=1;
   private Long STU_ID;
   private TabLayout TAB;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      TB_TITLE = "التحصيل الفصلي";
      NETWORK_TAG = "GET_GRADE_SEM";
      STU_ID  = getIntent().getLongExtra("stu_id", 0);
      BRAN_ID = getIntent().getByteExtra("bran_id", (byte) 0);

      WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/grade_sem.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&sem_id=" + SEM_ID;
      SR_URL = "grade_sem.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&sem_id=" + SEM_ID;

      super.onCreate(savedInstanceState);

      FIND_VIEWS_THIS();

      // This assumes the layout defines at least two tabs, because getTabAt returns null for a
      // position with no tab.
      final TabLayout.Tab tab = TAB.getTabAt(1);
      tab.select();

      HANDLE_EVENTS_THIS();

      // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each of
      // these four FRC values must be a valid colour string.
      TAB.setBackgroundColor(Color.parseColor(FRC.getString("RC_TabBgColor")));
      TAB.setSelectedTabIndicatorColor(Color.parseColor(FRC.getString("RC_TabIndicatorColor")));
      TAB.setTabTextColors(Color.parseColor(FRC.getString("RC_TabNotSelectedColor")), Color.parseColor(FRC.getString("RC_TabSelectedColor")));
   }

   private void FIND_VIEWS_THIS()
   {
      TAB = findViewById(R.id.TL);
   }

   private void HANDLE_EVENTS_THIS()
   {
      TAB.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
      {
         @Override
         public void onTabSelected(TabLayout.Tab tab)
         {
            // Tab order is the reverse of semester order. Position 0 is semester 2, and position
            // 1, the tab selected at start, is semester 1.
            if (tab.getPosition() == 0)
               SEM_ID = 2;
            else
               SEM_ID = 1;
            WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/grade_sem.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&sem_id=" + SEM_ID;
            SR_URL = "grade_sem.php?bran_id=" + BRAN_ID + "&stu_id=" + STU_ID + "&sem_id=" + SEM_ID;
            GET_DATA();
         }

         @Override
         public void onTabUnselected(TabLayout.Tab tab)
         {
            // TabLayout reports the old tab as unselected before it reports the new one as
            // selected, so this cancel runs before the new tab's request is sent.
            AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
         }

         @Override
         public void onTabReselected(TabLayout.Tab tab)
         {

         }
      });
   }
   @Override
   protected int LAYOUT_RES_ID()
   {
      return R.layout.ac_sys_grade_sem;
   }
}
