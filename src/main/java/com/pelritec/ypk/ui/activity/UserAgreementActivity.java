/*
 * Shows the end-user agreement under a collapsing toolbar and offers a back button that returns to
 * the previous screen.
 */
package com.pelritec.ypk.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;

/**
 * 用户使用协议
 */

public class UserAgreementActivity extends BaseActivity {

    AQuery aQuery;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_user_agreement);
    }

    @Override
    protected void findViews() {
        // aQuery is created here, and setupViews and setListener both use it.
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        // The layout's toolbar_layout view must be a CollapsingToolbarLayout or this cast fails;
        // the title is white both expanded and collapsed.
        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) aQuery.id(R.id.toolbar_layout).getView();
        mCollapsingToolbarLayout.setTitle("最终用户协议");
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);

        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back); // 返回按钮
        setSupportActionBar((Toolbar) aQuery.id(R.id.toolbar).getView());
    }

    @Override
    protected void setListener() {
        // AQuery calls aq_back by name, so that method must stay public with no parameters.
        aQuery.id(R.id.ib_left).clicked(this, "aq_back");
    }

    @Override
    protected void fetchData() {

    }

    public void aq_back(){
        onBackPressed();
    }

}
