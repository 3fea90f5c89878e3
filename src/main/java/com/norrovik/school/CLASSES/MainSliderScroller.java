package com.norrovik.school.CLASSES;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always last the duration it was built with, whatever duration the
 * caller asks for. FR_MAIN sets it into the slider's ViewPager to slow the page change down.
 */
public class MainSliderScroller extends Scroller {

    private final int mDuration;

    public MainSliderScroller(Context context, int duration) {
        super(context, new DecelerateInterpolator());
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
