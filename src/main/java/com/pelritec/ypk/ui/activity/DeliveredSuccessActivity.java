/*
 * Confirmation screen shown after a delivery succeeds, with links to the order list or back to the
 * main screen. The AQuery field is created in setLayoutView right after setContentView, which is
 * why findViews stays empty; it must exist before setupViews and setListener.
 */
package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.ui.base.BaseActivity;

public class DeliveredSuccessActivity extends BaseActivity {
    AQuery aQuery;
    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_delivered_success);
        aQuery=new AQuery(this);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("发货成功");
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.tv_right).clicked(this, "onBackPressed");
        aQuery.id(R.id.tv_look_up_order).clicked(this, "aq_to_order");
        aQuery.id(R.id.tv_back_main).clicked(this, "aq_to_main");
    }

    @Override
    protected void fetchData() {

    }
    public void aq_to_order(){
        // Guests are sent to login and this screen stays on the stack; logged-in users open
        // OrderActivity with order_type 2 and this screen is finished.
        if (!App.hasLogin()){
            toActivity(UiLoginActivity.class);
        }else{
            Bundle b=new Bundle();
            b.putInt("order_type",2);
            toActivity(OrderActivity.class,b);
            finish();
        }
    }
    /*回到首页*/
    public void aq_to_main(){
        Intent intent=new Intent(DeliveredSuccessActivity.this,MainActivity.class);
        // CLEAR_TOP removes every activity above an existing MainActivity in the task, this one
        // included, instead of stacking a new MainActivity on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
