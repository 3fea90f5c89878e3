/*
 * A start screen with two cards that both open the main activity's login, passing "UI_PWD" from
 * the user-id card and "PHONE" from the phone card.
 */
package com.norrovik.school.FRAGMENTS;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.R;

public class FR_SYS_WELCOME extends Fragment
{
    public static FR_SYS_WELCOME newInstance()
    {
        return new FR_SYS_WELCOME();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View VIEW = inflater.inflate(R.layout.fr_sys_welcome, container, false);
        // The host activity must be AC_MAIN, or the cast throws ClassCastException when a card is
        // tapped.
        VIEW.findViewById(R.id.crd_USER_ID).setOnClickListener(v -> ((AC_MAIN) requireActivity()).SHOW_LOG_IN("UI_PWD"));
        VIEW.findViewById(R.id.crd_PHONE).setOnClickListener(v -> ((AC_MAIN) requireActivity()).SHOW_LOG_IN("PHONE"));
        return VIEW;
    }
}
