package com.norrovik.school.CLASSES.Dynamic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class ViewStyler {

    /**
     * Styles a view already added to its parent: the attributes every node shares, then the
     * attributes of its kind, then its own "Nodes" as children. A null view (an unknown Type)
     * is left alone. A value that can't be read leaves that attribute unset and the others
     * still apply.
     */
    public static void Style(View view, JSONObject Attributes) throws JSONException {
        if (view == null) return;
        Context context = view.getContext();

        Iterator<String> keys = Attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                switch (key) {
                    case "layout_width":
                        TABLE_INFLATOR.SET_WIDTH(view, SIZE(Attributes.getString(key), context));
                        break;
                    case "layout_height":
                        TABLE_INFLATOR.SET_HEIGHT(view, SIZE(Attributes.getString(key), context));
                        break;
                    case "padding":
                        TABLE_INFLATOR.SET_PADDING(view, Attributes.get(key));
                        break;
                    case "layout_margin":
                        TABLE_INFLATOR.SET_MARGIN(view, Attributes.get(key));
                        break;
                    case "background":
                        int color = Color.parseColor(Attributes.getString(key));
                        // A CardView keeps its rounded background and takes the colour as its card colour.
                        if (view instanceof CardView) ((CardView) view).setCardBackgroundColor(color);
                        else view.setBackgroundColor(color);
                        break;
                    case "orientation":
                        if (view instanceof LinearLayout) {
                            ((LinearLayout) view).setOrientation(Attributes.getString(key).equalsIgnoreCase("horizontal")
                                    ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                        }
                        break;
                    case "tag":
                        view.setTag(Attributes.getString(key));
                        break;
                }
            } catch (Exception ignored) {
            }
        }

        try {
            if (view instanceof TextView) {
                TextViewStyler.Style((TextView) view, Attributes);
            } else if (view instanceof CardView) {
                CardViewStyler.Style(view, Attributes);
            } else if (view instanceof ImageView) {
                ImageViewStyler.Style(view, Attributes);
            }
        } catch (Exception ignored) {
        }

        // A "Table" node carries no "Nodes": TABLE_INFLATOR adds its rows.
        if (view instanceof ViewGroup && Attributes.has("Nodes")) {
            DYNAMIC_INFLATOR.INFLATE(Attributes.getJSONArray("Nodes"), (ViewGroup) view);
        }
    }

    // match_parent and wrap_content as the layout constants, any other size in pixels, as SET_WIDTH and SET_HEIGHT take it.
    private static String SIZE(String VAL, Context context) {
        if (VAL.equals("match_parent") || VAL.equals("fill_parent")) return String.valueOf(ViewGroup.LayoutParams.MATCH_PARENT);
        if (VAL.equals("wrap_content")) return String.valueOf(ViewGroup.LayoutParams.WRAP_CONTENT);
        return String.valueOf((int) Display.unitToPx(VAL, context));
    }
}
