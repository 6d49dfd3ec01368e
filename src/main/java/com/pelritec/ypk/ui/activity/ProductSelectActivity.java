/*
 * Hosts a product picker: it titles the toolbar, places an InventoryListFragment in the container,
 * and wires the back arrow to onBackPressed.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.InventoryListFragment;

/**
 * 商品选择页
 */
public class ProductSelectActivity extends BaseActivity {

    AQuery aQuery;


    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_product_select);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("选择商品");
        // A recreated screen gets its list fragment back from the fragment manager.
        if (savedInstanceState != null) return;
        InventoryListFragment fragment = new InventoryListFragment();
        // The fragment gets the launching intent's extras unchanged, so callers pass the list's
        // options through the intent.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container,fragment)
                .commit();
    }

    @Override
    protected void setListener() {
        // The back arrow calls onBackPressed by name through AQuery.
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this,"onBackPressed");
    }

    @Override
    protected void fetchData() {

    }
}
