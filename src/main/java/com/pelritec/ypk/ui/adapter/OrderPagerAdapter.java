/*
 * Supplies the four pages of an order pager. Each page is a new OrderFragment whose arguments
 * carry an "order_type" integer equal to its page position.
 */
package com.pelritec.ypk.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelritec.ypk.ui.fragment.OrderFragment;

public class OrderPagerAdapter extends FragmentStatePagerAdapter {


    final int ORDER_TYPE_ALL = 0;
    final int ORDER_TYPE_IN = 1;
    final int ORDER_TYPE_APP_OUT = 2;
    final int ORDER_TYPE_WEB_OUT = 3;

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new OrderFragment();
        Bundle arg = new Bundle();
        // Positions 0 to 3 map to the four constants. Any other position gets an empty bundle,
        // though getCount keeps the pager within that range.
        if (position == 0) {
            arg.putInt("order_type", ORDER_TYPE_ALL);
        } else if (position == 1) {
            arg.putInt("order_type", ORDER_TYPE_IN);
        } else if (position == 2) {
            arg.putInt("order_type", ORDER_TYPE_APP_OUT);
        } else if (position == 3) {
            arg.putInt("order_type", ORDER_TYPE_WEB_OUT);
        }
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
