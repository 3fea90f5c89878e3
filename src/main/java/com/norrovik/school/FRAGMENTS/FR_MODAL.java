/*
 * Shows a dialog with an image, a title and text taken from the arguments that newInstance stores.
 * onCreateView reads those arguments and picks the background by modal type: "content", or
 * "about", which also shows a second image above the first. It then adjusts margins and image
 * sizes depending on how the title starts, and makes the dialog window's own background
 * transparent.
 */
package com.norrovik.school.FRAGMENTS;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

public class FR_MODAL extends DialogFragment {

    /**
     * The values go into the arguments Bundle because the framework keeps a fragment's arguments
     * when it recreates it.
     */
    public static FR_MODAL newInstance(String MODAL_TYPE ,int IMG ,String TITLE ,String CONTENT) {

        FR_MODAL fragment = new FR_MODAL();
        Bundle args = new Bundle();
        args.putInt("img", IMG);
        args.putString("title", TITLE);
        args.putString("content", CONTENT);
        args.putString("modal_type", MODAL_TYPE);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_modal, container,false);

        String MODAL_TYPE ;
        int IMG;
        String TITLE,CONTENT;

            MODAL_TYPE = getArguments().getString("modal_type");
            IMG = getArguments().getInt("img");
            TITLE = getArguments().getString("title");
            CONTENT = getArguments().getString("content");

            TextView TXT_TITLE = view.findViewById(R.id.TXT_TITLE);
            TextView TXT_CONTENT = view.findViewById(R.id.TXT_CONTENT);
            ImageView IMG1 = view.findViewById(R.id.IMG1);
            ImageView IMG2 = view.findViewById(R.id.IMG2);

            TXT_TITLE.setText(TITLE);
            TXT_CONTENT.setText(CONTENT);

            IMG1.setImageResource(IMG);
            ViewCompat.setElevation(IMG1, 10);
            ViewCompat.setTranslationZ(IMG1, 100);

            // MODAL_TYPE and TITLE must not be null, since equals and startsWith are called on
            // them. Any other type keeps the layout's default background and no second image.
            if(MODAL_TYPE.equals("content")) {
                view.findViewById(R.id.LC).setBackgroundColor(getResources().getColor(R.color.ModalFragmentBackground));
            }else if(MODAL_TYPE.equals("about")) {
                view.findViewById(R.id.LC).setBackgroundColor(getResources().getColor(R.color.ModalFragmentAboutBackground));
                // A translationZ of 200, above IMG1's 100, draws IMG2 over IMG1.
                ViewCompat.setTranslationZ(IMG2, 200);
                IMG2.setImageResource((R.drawable.sh_round2));
            }

            // Titles starting with "ر" only move IMG1 10 dp from the left. Titles starting with
            // "مدارس", or empty ones, get a 65 dp card top margin, 50/20 dp top/bottom padding, a
            // 130 dp square IMG1 and a 114 dp square IMG2 8 dp from the top.
            if (TITLE.startsWith("ر")) {
                ((ViewGroup.MarginLayoutParams) IMG1.getLayoutParams()).leftMargin = Tools.dpToPx(requireContext(), 10);
            }else if(TITLE.startsWith("مدارس")||TITLE.equals("")){
                ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.CRD).getLayoutParams()).topMargin = Tools.dpToPx(requireContext(), 65);
                view.findViewById(R.id.LC).setPadding(0,Tools.dpToPx(requireContext(),50),0,Tools.dpToPx(getContext(),20));
                IMG1.getLayoutParams().width = IMG1.getLayoutParams().height = Tools.dpToPx(getContext(),130);

                ((ViewGroup.MarginLayoutParams) IMG2.getLayoutParams()).topMargin = Tools.dpToPx(requireContext(),8);
                IMG2.getLayoutParams().width = IMG2.getLayoutParams().height = Tools.dpToPx(getContext(),114);
            }

            Dialog dialog = getDialog();
            // With a transparent window, only the inflated layout's own backgrounds show around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            return view;
    }


}
