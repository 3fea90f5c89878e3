package com.norrovik.school.CLASSES.Dynamic;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Iterator;

public class TextViewStyler {

    /**
     * Applies text, textColor, textSize, textStyle and gravity. Other keys (such as a column's
     * "weight") are left to their readers. A value that can't be read leaves that attribute
     * unset and the others still apply.
     */
    public static void Style(TextView tv, JSONObject Attributes) {
        Iterator<String> keys = Attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                switch (key) {
                    case "text":
                        tv.setText(Attributes.getString(key));
                        break;
                    case "textColor":
                        tv.setTextColor(Color.parseColor(Attributes.getString(key)));
                        break;
                    case "textSize":
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Display.unitToPx(Attributes.getString(key), tv.getContext()));
                        break;
                    case "textStyle":
                        tv.setTypeface(tv.getTypeface(), TEXT_STYLE(Attributes.getString(key)));
                        break;
                    case "gravity":
                        TABLE_INFLATOR.SET_GRAVITY(tv, Attributes.getString(key));
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    // "bold", "italic", "bold|italic" or "normal", as in a layout's android:textStyle.
    private static int TEXT_STYLE(String VAL) {
        int style = Typeface.NORMAL;
        for (String part : VAL.toLowerCase().split("\\|")) {
            if (part.trim().equals("bold")) style |= Typeface.BOLD;
            else if (part.trim().equals("italic")) style |= Typeface.ITALIC;
        }
        return style;
    }
}
