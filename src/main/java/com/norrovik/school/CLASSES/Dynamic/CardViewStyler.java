/*
 * Applies CardView attributes from a JSON object to a view that must be a CardView, converting the
 * corner radius and elevation strings to pixels through Display.unitToPx.
 */
package com.norrovik.school.CLASSES.Dynamic;

import android.view.View;

import androidx.cardview.widget.CardView;

import org.json.JSONObject;

final class CardViewStyler {
    public static void Style(View view, JSONObject Attributes) throws Exception {
        CardView card = (CardView) view;

        if (Attributes.has("cardCornerRadius")) {
            card.setRadius(Display.unitToPx(Attributes.getString("cardCornerRadius") , card.getContext()));
        }

        if (Attributes.has("cardElevation")) {
            card.setCardElevation(Display.unitToPx(Attributes.getString("cardElevation") , card.getContext()));
        }

        if (Attributes.has("cardUseCompatPadding")) {
            String cardUseCompatPadding = Attributes.getString("cardUseCompatPadding");
            // Only "true" or "t", in any letter case, turns compat padding on; any other value,
            // such as "yes", turns it off.
            card.setUseCompatPadding(cardUseCompatPadding.equalsIgnoreCase("true") || cardUseCompatPadding.equalsIgnoreCase("t"));
        }
    }
}
