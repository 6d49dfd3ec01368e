/*
 * Shows the stock history of one product: setLayoutView takes the CXInventory passed as
 * "inventory" and keeps its product, and setupViews hands that product to an
 * InventoryRecordFragment placed in fl_container.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.InventoryRecordFragment;

/**
 * 库存记录界面
 */
public class InventoryRecordActivity extends BaseActivity {
    private AQuery aQuery;
    /**
     * 库存信息
     */
    private CXInventory mInventory;
    /**
     * 商品信息
     */
    private CXProduct mProduct;
    InventoryRecordFragment mFragment;
    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_inventory_record);
        aQuery = new AQuery(this);
        // Requires the "inventory" extra; if it is missing, mInventory is null and getProduct
        // throws.
        this.mInventory = (CXInventory) mBundle.getSerializable("inventory");
        this.mProduct = mInventory.getProduct();
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        aQuery.id(R.id.tv_toolbar_title).text("库存记录");
        Bundle args = new Bundle();
        mFragment = new InventoryRecordFragment();
        // The product goes to the fragment as its "product" argument.
        args.putSerializable("product", mProduct);
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment).commit();
    }

    @Override
    protected void setListener() {
        // AQuery calls the activity's public finish() by name.
        aQuery.id(R.id.ib_left).clicked(this, "finish");
    }

    @Override
    protected void fetchData() {

    }
}
