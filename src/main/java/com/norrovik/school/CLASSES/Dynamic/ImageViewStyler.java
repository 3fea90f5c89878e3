/*
 * Applies JSON image attributes to a view that must be an ImageView: src is loaded with Glide, and
 * scaleType must be the exact name of an ImageView.ScaleType constant, such as "CENTER_CROP".
 */
package com.norrovik.school.CLASSES.Dynamic;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class ImageViewStyler {
    public static void Style(View view, JSONObject Attributes) throws Exception {
        ImageView imageView = (ImageView) view;

        try {
            if (Attributes.has("src")) {
                String url = Attributes.getString("src");

                // Values of five characters or fewer are skipped and no load is started.
                if (url.length() > 5) {
                    Glide.with(view.getContext()).load(url)
                            .into(imageView);
                }
            }

            if (Attributes.has("scaleType")) {
                // A name like "centerCrop" makes valueOf throw, which the catch swallows, so the
                // scale type stays unchanged.
                imageView.setScaleType(ImageView.ScaleType.valueOf(Attributes.getString("scaleType")));
            }
        }
        catch (Exception ignored){ }
    }
}
