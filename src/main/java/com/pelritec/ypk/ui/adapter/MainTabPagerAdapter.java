/*
 * Supplies the three main tabs in the order products, inventory and personal, using fragments
 * created once in the constructor. getItem and getCount read that list, so a tab's position equals
 * its index.
 */
package com.pelritec.ypk.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelritec.ypk.ui.custom.FragmentPagerAdapter;
import com.pelritec.ypk.ui.fragment.InventoryFragment;
import com.pelritec.ypk.ui.fragment.PersonalFragment;
import com.pelritec.ypk.ui.fragment.ProductsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainTabPagerAdapter extends FragmentPagerAdapter {

    private static final int FRAGMENT_TYPE_SHOP = 0;
    private static final int FRAGMENT_TYPE_REPERTORY = 1;
    private static final int FRAGMENT_TYPE_MINE = 2;

    private List<Fragment> mFragments = new ArrayList<Fragment>();

    public MainTabPagerAdapter(FragmentManager fm) {
        super(fm);

        // The loop walks the three type constants in order, so each constant equals the index of
        // its fragment in mFragments.
        for (int type = FRAGMENT_TYPE_SHOP;type <= FRAGMENT_TYPE_MINE;++type){
            Fragment fragment = null;
            switch (type){
                case FRAGMENT_TYPE_SHOP:
                    fragment = new ProductsFragment();
                    break;
                case FRAGMENT_TYPE_REPERTORY:
                    fragment = new InventoryFragment();
                    break;
                case FRAGMENT_TYPE_MINE:
                    fragment = new PersonalFragment();
                    break;
                default:
                    break;
            }
            mFragments.add(fragment);
        }

    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 throw from the list lookup.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
