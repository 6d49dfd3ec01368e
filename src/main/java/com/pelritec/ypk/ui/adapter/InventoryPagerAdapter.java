/*
 * Supplies a two-page pager, on sale and sold out, each page an InventoryListFragment told its
 * page through an "inventory_type" argument. Each fragment is built once and cached, so repeated
 * getItem calls hand back the same instance.
 */
package com.pelritec.ypk.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelritec.ypk.ui.fragment.InventoryListFragment;

public class InventoryPagerAdapter extends FragmentStatePagerAdapter {
    public static final int INVENTORY_ON_SALE = 0;
    public static final int INVENTORY_SOLD_OUT = 1;

    Fragment onSaleFragment;
    Fragment soldOutFragment;

    public InventoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
        // add the cached fragments again.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        Fragment fragment = null;
        // Positions other than 0 and 1 return null.
        switch (position) {
            case INVENTORY_ON_SALE:
                if (onSaleFragment == null) {
                    onSaleFragment = new InventoryListFragment();
                    bundle.putInt("inventory_type", INVENTORY_ON_SALE);
                    onSaleFragment.setArguments(bundle);
                }
                fragment = onSaleFragment;
                break;
            case INVENTORY_SOLD_OUT:
                if (soldOutFragment == null) {
                    soldOutFragment = new InventoryListFragment();
                    bundle.putInt("inventory_type", INVENTORY_SOLD_OUT);
                    soldOutFragment.setArguments(bundle);
                }
                fragment = soldOutFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Parcelable saveState() {
        // With null, the pager saves no page state to restore later.
        return null;
    }
}
