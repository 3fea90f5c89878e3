/*
 * Master screen for par_grade_sem with a tab bar that picks the semester. Selecting a tab rebuilds
 * the URL and cache key and reloads through GET_DATA. Unselecting a tab cancels its pending
 * request. Tab colours come from remote config.
 */
package com.norrovik.school.ACTIVITIES;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.R;

public class AC_SYS__PAR_GRADE_SEM extends AC_SYS__MASTER {
    String USER_ID;

    TabLayout TAB;

    byte BRAN_ID = 0;
    byte SEM_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TB_TITLE = "ملخص التحصيل الفصلي";
        NETWORK_TAG = "GET_PAR_GRADE_SEM";
        USER_ID = getIntent().getStringExtra("user_id");
        WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/par_grade_sem.php?user_id="
                + USER_ID + "&sem_id=" + SEM_ID;
        SR_URL="par_grade_sem.php?user_id="
                + USER_ID + "&sem_id=" + SEM_ID;

        super.onCreate(savedInstanceState);

        FIND_VIEWS_THIS();

        // Tab 1 is selected before the listener is attached, so this triggers no reload; the base
        // onCreate has already loaded SEM_ID 1, which tab 1 stands for.
        TAB.getTabAt(1).select();
        HANDLE_EVENTS_THIS();

        // Remote config strings are parsed as colours for the background, indicator and text.
        TAB.setBackgroundColor(Color.parseColor(FRC.getString("RC_TabBgColor")));
        TAB.setSelectedTabIndicatorColor(Color.parseColor(FRC.getString("RC_TabIndicatorColor")));
        TAB.setTabTextColors(Color.parseColor(FRC.getString("RC_TabNotSelectedColor")),
                Color.parseColor(FRC.getString("RC_TabSelectedColor")));


    }

    void FIND_VIEWS_THIS() {
        TAB = findViewById(R.id.TL);
    }

    void HANDLE_EVENTS_THIS() {
        TAB.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tabs map in reverse order: position 0 is semester 2 and any other position
                // is semester 1.
                if (tab.getPosition() == 0) SEM_ID = 2;
                else SEM_ID = 1;

                WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/par_grade_sem.php?user_id="
                        + USER_ID + "&sem_id=" + SEM_ID;

                SR_URL="par_grade_sem.php?user_id="
                        + USER_ID + "&sem_id=" + SEM_ID;

                GET_DATA();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Cancels the previous tab's pending request before the newly selected tab starts
                // its own load.
                AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_sys_grade_sem;
    }


}
