package com.pelritec.ypk.ui.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page on the left slides as usual. The page on the right stays in place underneath it,
 * fading and growing as it comes in. Use with setPageTransformer(true, ...) so the left page is
 * drawn on top.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0 || position >= 1) {
            // current page, pages on the left and pages fully off screen
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // position in (0, 1): hold the page still by undoing the pager's offset
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(-position * page.getWidth());
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
