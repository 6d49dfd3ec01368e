/*
 * Hosts WithDrawHistoryFragment in fl_container under a titled toolbar; the records themselves
 * come from the fragment, and the back button closes the screen.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.WithDrawHistoryFragment;

/**
 * 提现记录
 */

public class WithDrawHistoryActivity extends BaseActivity {

    AQuery aQuery;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_withdraw_history);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("提现记录");

        // aq_back is bound by name and must stay public with no parameters.
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this, "aq_back");

        WithDrawHistoryFragment whFragment = new WithDrawHistoryFragment();
        // replace swaps out any fragment already in fl_container, so each call installs a new
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, whFragment).commit();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {

    }

    public void aq_back(){
        onBackPressed();
    }
}
