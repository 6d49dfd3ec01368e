/*
 * Shows the order lists as ViewPager pages under a four-tab TabLayout, kept in sync both ways:
 * swiping moves the tab, and tapping a tab moves the pager. The tab that opens first comes from
 * the bundle's "order_type" int. Changes in the app bar's offset are reduced to a single flag,
 * true only when the bar is fully expanded at offset 0. That flag is posted as OffsetEvent(18,
 * flag) only when it changes, so subscribers can turn swiping on or off.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.event.OffsetEvent;
import com.pelritec.ypk.ui.adapter.OrderPagerAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class OrderActivity extends BaseActivity {

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_order);
    }

    AQuery aQuery;
    ViewPager viewPager;
    TabLayout tabLayout;
    OrderPagerAdapter adapter;

    /**
     * The tab order here sets the positions that setCurrentItem and the "order_type" value refer
     * to.
     */
    private final String[] tabTitles = {"全部", "入库", "应用发货", "网页购买"};

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        tabLayout = (TabLayout) aQuery.id(R.id.tl_tab_layout).getView();
        viewPager = (ViewPager) aQuery.id(R.id.vp_order_viewpager).getView();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text(R.string.my_order);
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        adapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With a limit of 4 and these four tabs, every page stays loaded while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        // Pager-to-tab sync comes from the listener; tab-to-pager sync comes from onTabSelected
        // below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        ((AppBarLayout)aQuery.id(R.id.appbar).getView()).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Posts only on a change: moving from offset 0 to -50 posts false once, and
                // further moves to -120 post nothing until the bar returns to 0.
                if (swipeEnable != (verticalOffset == 0)) {
                    swipeEnable = (verticalOffset == 0);
                    EventBus.getDefault().post(new OffsetEvent(18, swipeEnable));
                }
            }
        });
    }

    @Override
    protected void fetchData() {
        int position = 0;
        if (mBundle != null) {
            // getInt returns 0 when "order_type" is absent, which selects the first tab.
            position = mBundle.getInt("order_type");
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Starts true, so the first event posted is the one sent when the app bar first leaves offset
     * 0.
     */
    private boolean swipeEnable = true;

}
