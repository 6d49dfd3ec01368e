/*
 * Pages through evaluation questions with one QuestionFragment each, and keeps its own list of
 * fragments indexed by position alongside the state the pager saves. getItem creates and caches a
 * fragment the first time a position is asked for. instantiateItem replaces the cached entry with
 * whichever fragment the pager actually shows, and removeTailFragment drops the last cached entry.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages.
 */
package com.pelritec.ypk.ui.adapter.evaluation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.pelritec.ypk.entity.local.QuestionToShow;
import com.pelritec.ypk.ui.fragment.QuestionFragment;

import java.util.ArrayList;

public class QuestionAdapter extends FragmentStatePagerAdapter {

    ArrayList<QuestionToShow> mQuestionToShows;
    ArrayList<Fragment> mFragments;

    public QuestionAdapter(FragmentManager fm, ArrayList<QuestionToShow> questions) {
        super(fm);
        mQuestionToShows = questions;
        mFragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // A new fragment is appended to the end of the list, so list index and position match only
        // when positions are first requested in increasing order without gaps.
        if (mFragments.size() <= position) {
            fragment = new QuestionFragment();
            ((QuestionFragment) fragment).setmQuestionToShow(mQuestionToShows.get(position));
            mFragments.add(fragment);
        } else {
            fragment = mFragments.get(position);
        }
        return fragment;
    }

    /**
     * After the system recreates the screen, the pager shows the fragment it restored rather than
     * one from getItem, so that is the one kept for the position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (mFragments.size() <= position) {
            mFragments.add(fragment);
        } else {
            mFragments.set(position, fragment);
        }
        return fragment;
    }

    /**
     * Drops only the last cached fragment, so the next getItem for that position builds a new one.
     */
    public void removeTailFragment() {
        if (mFragments != null && mFragments.size() > 0)
            mFragments.remove(mFragments.size() - 1);
    }

    @Override
    public int getCount() {
        return mQuestionToShows.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

}
