/*
 * Master screen for par_grade_month with two spinners choosing semester and month. Each selection
 * rebuilds the request URL and cache key from USER_ID, SEM_ID and MONTH_ID and reloads through
 * GET_DATA. Each semester and month combination therefore gets its own cached response.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.norrovik.school.R;

public class AC_SYS__PAR_GRADE_MONTH extends AC_SYS__MASTER {
    String USER_ID;

    AppCompatSpinner SPINNER_MONTH, SPINNER_SEM;

    /**
     * Both ids are 1-based and start at 1, matching the spinners' first entries.
     */
    byte SEM_ID = 1;
    byte MONTH_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TB_TITLE = "ملخص التحصيل الشهري";
        NETWORK_TAG = "GET_PAR_GRADE_MONTH";
        USER_ID = getIntent().getStringExtra("user_id");
        WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/par_grade_month.php?user_id="
                + USER_ID + "&sem_id=" + SEM_ID + "&month_id=" + MONTH_ID;

        SR_URL="par_grade_month.php?user_id="
                + USER_ID + "&sem_id=" + SEM_ID + "&month_id=" + MONTH_ID;

        // The base onCreate loads semester 1, month 1 before the spinners exist.
        super.onCreate(savedInstanceState);



        // Two entries, giving sem_id 1 and 2.
        String[] sem_list = {"الفصل الأول", "الفصل الثاني"};

        ArrayAdapter<String> SEM_ADAPTER = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sem_list);
        SEM_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Position n in this resource array becomes month_id n + 1.
        String[] month_list = getResources().getStringArray(R.array.MONTHS_LIST);

        ArrayAdapter<String> MONTH_ADAPTER = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, month_list);
        MONTH_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        FIND_VIEWS_THIS();

        SPINNER_SEM.setAdapter(SEM_ADAPTER);
        SPINNER_MONTH.setAdapter(MONTH_ADAPTER);

        // Spinners usually report their initial selection once laid out, so a second GET_DATA for
        // ids 1 and 1 may follow; the tag cancel in LOAD_DATA_FROM_NET drops any still-pending
        // earlier request.
        HANDLE_EVENTS_THIS();


    }

    void FIND_VIEWS_THIS() {
        SPINNER_SEM = findViewById(R.id.s1);
        SPINNER_MONTH = findViewById(R.id.s2);
    }

    void HANDLE_EVENTS_THIS() {
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // One listener serves both spinners, so the view id decides which id changes; e.g.
                // picking the fourth month sets MONTH_ID to 4.
                if(adapterView.getId()==R.id.s1)SEM_ID = (byte) (position + 1);
                else MONTH_ID = (byte) (position+1);

                WEB_REQUEST_URL = getString(R.string.website_base_url) + "json/par_grade_month.php?user_id="
                        + USER_ID + "&sem_id=" + SEM_ID + "&month_id=" + MONTH_ID;

                SR_URL="par_grade_month.php?user_id="
                        + USER_ID + "&sem_id=" + SEM_ID + "&month_id=" + MONTH_ID;
                GET_DATA();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        SPINNER_SEM.setOnItemSelectedListener(onItemSelectedListener);
        SPINNER_MONTH.setOnItemSelectedListener(onItemSelectedListener);
    }

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_sys_grade_month_combo;
    }


}
