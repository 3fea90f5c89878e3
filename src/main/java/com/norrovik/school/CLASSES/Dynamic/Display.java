package com.norrovik.school.CLASSES.Dynamic;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class Display {

    /**
     * Converts a size such as "12dp", "14sp" or "4px" to pixels for the given context. A bare
     * number has no unit and is taken as pixels. A value that is not a number throws
     * NumberFormatException.
     */
    public static float unitToPx(String value, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String VAL = value.trim().toLowerCase();

        if (VAL.endsWith("dp")) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, NUMBER(VAL, 2), metrics);
        } else if (VAL.endsWith("sp")) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, NUMBER(VAL, 2), metrics);
        } else if (VAL.endsWith("px")) {
            return NUMBER(VAL, 2);
        }
        return Float.parseFloat(VAL);
    }

    private static float NUMBER(String VAL, int UNIT_LENGTH) {
        return Float.parseFloat(VAL.substring(0, VAL.length() - UNIT_LENGTH).trim());
    }
}
