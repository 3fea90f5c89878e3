package com.norrovik.school.TRANSFORMERS;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades pages as they slide. Position is the page offset in page widths: 0 is
 * centered, and -1 or 1 is one page off to the side.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer
{
    private static final float MIN_SCALE = 0.60f;
    private static final float MIN_ALPHA = 0.8f;

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Pages more than one width away are hidden.
        if (position < -1){
            view.setAlpha(0f);

        }
        else if (position <= 1)
        {
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // At position ±0.25 the scale is 0.75. From |position| 0.4 upward the scale stays at
            // MIN_SCALE. Each margin is half of what the shrink frees on that axis, e.g. scale
            // 0.75 on a 1000 px wide page gives 125 px.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0)
            {
                view.setTranslationX(horzMargin - vertMargin / 2);
            }
            else
            {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Maps scale 0.60..1 linearly to alpha 0.8..1, e.g. scale 0.8 gives 0.8 + 0.5 * 0.2 =
            // 0.9.
            view.setAlpha( MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
        else
        {
            // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0f);
        }
    }
}
