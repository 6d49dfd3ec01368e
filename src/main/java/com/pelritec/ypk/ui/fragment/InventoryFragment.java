/*
 * Hosts the inventory screen: a two-tab pager whose pages come from InventoryPagerAdapter, plus
 * toolbar actions that pick a delivery mode or open the buy list. Listeners keep tab and pager
 * selection in step in both directions, so each tab index must equal its page index. The on-sale
 * page fragment is cached so the delivery action can refuse to open when that page holds no rows.
 * The fragment listens on the default EventBus from setLayoutRes until onDestroy, and event type 5
 * jumps back to the on-sale page.
 */
package com.pelritec.ypk.ui.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.manager.DeliveryManager;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.adapter.InventoryPagerAdapter;
import com.pelritec.ypk.ui.base.BaseFragment;
import com.pelritec.ypk.ui.custom.DeliverySelectView;

import de.greenrobot.event.EventBus;

public class InventoryFragment extends BaseFragment{

    private TabLayout tabLayout;
    private ViewPager inventoryPager;
    AQuery aQuery;
    InventoryPagerAdapter adapter;
    /**
     * Tabs are added in this order, so indexes 0 and 1 are also the page positions the tab
     * listener passes to the pager.
     */
    private final String[] tabTitles = {"售卖中", "已售完"};

    private InventoryListFragment onSaleFragment;
    private DeliverySelectView selectInventoryDialog;

    @Override
    protected void setLayoutRes() {
        // Paired with the unregister in onDestroy; onEventMainThread receives events only between
        // the two calls.
        EventBus.getDefault().register(this);
        layoutRes = R.layout.fragment_inventory;
    }

    @Override
    protected void findViews(View v) {
        aQuery = new AQuery(v);
        tabLayout = (TabLayout ) aQuery.id(R.id.tl_tab_layout).getView();
        inventoryPager = (ViewPager) aQuery.id(R.id.vp_inventory).getView();
    }

    @Override
    protected void setupViews(View v) {
        aQuery.id(R.id.tv_right).visible().text(getString(R.string.inventory_deliver));
        aQuery.id(R.id.tv_toolbar_title).visible().text(getString(R.string.inventory));
        for (String s : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(s));
        }

        adapter = new InventoryPagerAdapter(getChildFragmentManager());
        inventoryPager.setAdapter(adapter);
        // With two pages, a limit of one keeps both page fragments alive whichever page is shown.
        inventoryPager.setOffscreenPageLimit(1);
        // Cached for aq_select_inventory, which reads its row count before showing the delivery
        // dialog.
        onSaleFragment  = (InventoryListFragment)adapter.getItem(InventoryPagerAdapter.INVENTORY_ON_SALE);
    }

    @Override
    protected void setListener(View v) {
        // AQuery calls the named method by reflection, so aq_select_inventory and aq_buy_list must
        // stay public and keep these exact names.
        aQuery.id(R.id.tv_right).clicked(this, "aq_select_inventory");
        aQuery.id(R.id.ib_primary_right).image(R.mipmap.icon_add_list).visible().clicked(this, "aq_buy_list");
        // Pager swipes update the tab strip here, while the tab listener below moves the pager;
        // together they keep both in step.
        inventoryPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                inventoryPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void fetchData(View v) {

    }

    /**
     * Login is checked first; a logged-in user whose on-sale page has no rows only gets a toast.
     * The dialog is built on the first tap and reused after that.
     */
    public void aq_select_inventory() {
        if (!App.hasLogin()) {
            toActivity(UiLoginActivity.class);
        } else {
            if ( onSaleFragment != null && onSaleFragment.getNotEmptyInventoryCount() != 0) {
                if (selectInventoryDialog == null) {
                    selectInventoryDialog = new DeliverySelectView(getContext());
                    selectInventoryDialog.setOnSelectListener(new DeliverySelectView.OnSelectListener() {
                        @Override
                        public void onItemSelected(DeliverySelectView dialog, int position, int totalItemNum) {
                            DeliveryManager.JumpInfo jumpInfo = null;
                            // Dialog positions 0, 1 and 2 map to WAY_ONE_ONE, WAY_MANY_ONE and
                            // WAY_ONE_MANY; any other position leaves jumpInfo null, so only the
                            // dismiss below runs.
                            switch (position) {
                                case 0:
                                    jumpInfo = DeliveryManager.buildDeliveryJumpInfo(DeliveryManager.WAY_ONE_ONE, null, null);
                                    break;
                                case 1:
                                    jumpInfo = DeliveryManager.buildDeliveryJumpInfo(DeliveryManager.WAY_MANY_ONE, null, null);
                                    break;
                                case 2:
                                    jumpInfo = DeliveryManager.buildDeliveryJumpInfo(DeliveryManager.WAY_ONE_MANY, null, null);
                                    break;
                                default:
                                    break;
                            }
                            if (jumpInfo != null) {
                                toActivity(jumpInfo.actClass, jumpInfo.bundle);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                selectInventoryDialog.show();
            } else {
                toast("没有库存，快去进货吧");
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void aq_buy_list() {
        if (!App.hasLogin()) {
            toActivity(UiLoginActivity.class);
        } else {
            toActivity(BuyListActivity.class);
        }
    }

    public void onEventMainThread(BaseEvent event) {
        switch (event.getType()) {
            case 5:
                // Passing false switches pages without a smooth scroll; InventoryListFragment
                // reacts to the same event type by reloading its list.
                inventoryPager.setCurrentItem(InventoryPagerAdapter.INVENTORY_ON_SALE, false);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
