/*
 * Lists refund and return orders by placing a RefundFragment in the container. The toolbar has a
 * back arrow and a right-hand contact-support action that opens ContactUsActivity.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.RefundFragment;

/**
 * 退货 订单列表
 */
public class RefundlistActivity extends BaseActivity {
    AQuery aQuery;
    private String phone;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_refund_list);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("退货|退款");
        RefundFragment fragment = new RefundFragment();
        // replace removes any fragment already in the container, so only this new list is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,fragment).commit();
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back).clicked(this,"onBackPressed");
        // The right toolbar action is relabelled and bound by name to aq_contact.
        aQuery.id(R.id.tv_action_deliver).text("联系客服").clicked(this,"aq_contact");
    }

    @Override
    protected void fetchData() {

    }

    public void aq_contact(){
        toActivity(ContactUsActivity.class);
    }
}
