/*
 * Shows a date picker that opens on today's date and writes the chosen date back into the host
 * activity when that host is AC_SYS_HOMEWORK or AC_SYS_EVALUATION. For either host it stores the
 * date in the activity's S_DATE field, shows it in the txt_date view and then calls GET_DATA_THIS
 * so the activity reloads for that date. Any other host activity is left untouched.
 */
package com.norrovik.school.CLASSES;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norrovik.school.ACTIVITIES.AC_SYS_EVALUATION;
import com.norrovik.school.ACTIVITIES.AC_SYS_HOMEWORK;
import com.norrovik.school.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        // The fragment itself is the OnDateSetListener, so the user's choice comes back through
        // onDateSet.
        return new DatePickerDialog(getActivity(), this,
                year, month, day);
    }

    public void onDateSet(DatePicker DP, int year, int month, int day) {
       if (getActivity() instanceof AC_SYS_HOMEWORK){
           AC_SYS_HOMEWORK activity = (AC_SYS_HOMEWORK)getActivity();
           if (month == 12){
               activity.S_DATE = (year + 1) + "-" + (1) + "-" + day;
           }else {
               // The picker's month is zero-based, so month 2 with day 5 gives a month part of 3,
               // and S_DATE ends in "-3-5" with no zero padding.
               activity.S_DATE = year + "-" + (month + 1) + "-" + day;
           }
           ((TextView) activity.findViewById(R.id.txt_date)).setText(String.format("التاريخ : %d / %d / %d م ", day , (month == 12) ? 1 : month + 1 , (month == 12)? year + 1 : year)  );
           activity.GET_DATA_THIS();
       }else if (getActivity() instanceof AC_SYS_EVALUATION){
           AC_SYS_EVALUATION activity = (AC_SYS_EVALUATION) getActivity();
           if (month == 12){
               activity.S_DATE = (year + 1) + "-" + (1) + "-" + day;
           }else {
               activity.S_DATE = year + "-" + (month + 1) + "-" + day;
           }
           ((TextView) activity.findViewById(R.id.txt_date)).setText(String.format("التاريخ : %d / %d / %d م ", day , (month == 12) ? 1 : month + 1 , (month == 12)? year + 1 : year)  );
           activity.GET_DATA_THIS();
       }
    }
}
