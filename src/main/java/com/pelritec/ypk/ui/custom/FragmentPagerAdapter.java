package com.pelritec.ypk.ui.custom;

import android.support.v4.app.FragmentManager;

/**
 * The app's base for fragment pagers. Subclasses give getItem and getCount; everything else is the
 * support FragmentPagerAdapter.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
