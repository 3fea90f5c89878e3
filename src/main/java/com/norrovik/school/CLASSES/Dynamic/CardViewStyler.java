package com.norrovik.school.CLASSES.Dynamic;

import android.view.View;

import androidx.cardview.widget.CardView;

import org.json.JSONObject;

final class CardViewStyler {
    public static void Style(View view, JSONObject Attributes) throws Exception {
        // Anything but a CardView throws ClassCastException to the caller.
        CardView tv = (CardView) view;

        if (Attributes.has("cardCornerRadius")) {
            // Sizes arrive as unit strings and are converted to pixels for this card's context.
            tv.setRadius(Display.unitToPx(Attributes.getString("cardCornerRadius") , tv.getContext()));
        }

        if (Attributes.has("cardElevation")) {
            tv.setCardElevation(Display.unitToPx(Attributes.getString("cardElevation") , tv.getContext()));
        }

        if (Attributes.has("cardUseCompatPadding")) {
            String cardUseCompatPadding = Attributes.getString("cardUseCompatPadding");
            // Only "true" or "t", in any case, turn padding on. Any other value turns it off.
            tv.setUseCompatPadding(cardUseCompatPadding.equalsIgnoreCase("true") || cardUseCompatPadding.equalsIgnoreCase("t"));
        }
    }
}
