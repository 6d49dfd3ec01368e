/*
 * Shows the withdrawal channels held by WithDrawChannelFragment and adds an edit mode driven from
 * the toolbar. aq_edit toggles the fragment's state and shows the delete confirmation bar while
 * that state is 0; aq_delete asks the fragment to remove its selected entries. Back in delete mode
 * toggles the state instead of leaving the screen.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.fragment.WithDrawChannelFragment;

/**
 * 提现方式选择界面
 */

public class WithDrawTypeSelectActivity extends BaseActivity {

    AQuery aQuery;
    WithDrawChannelFragment fragment;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_withdraw_type_select);
        // Sets cancelled as the default result, so leaving without another setResult call reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        // aQuery is created here rather than in the empty findViews; setupViews and setListener
        // rely on it.
        aQuery = new AQuery(this);
    }

    @Override
    protected void findViews() {


    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {


        aQuery.id(R.id.tv_toolbar_title).text("提现方式").textColor(getResources().getColor(android.R.color.white));
        aQuery.id(R.id.tb_toolbar).backgroundColor(getResources().getColor(android.R.color.background_dark));
        aQuery.id(R.id.tv_right).text("编辑").textColor(
                ContextCompat.getColor(this, android.R.color.white)
        ).visible().clicked(this, "aq_edit");

        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible();

        // A recreated screen keeps the fragment the fragment manager gave back.
        fragment = (WithDrawChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment != null) return;
        fragment = new WithDrawChannelFragment() ;
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }




    public void aq_edit(){
        if(fragment != null){
            fragment.toggleState();
            // State 0 is the delete mode: the confirm bar is shown and the right label reads done;
            // any other state hides the bar and restores the edit label.
            if(fragment.getState() == 0){

                aQuery.id(R.id.ll_confirm_delete).visible();
                aQuery.id(R.id.tv_right).text("完成");

            }else{

                aQuery.id(R.id.ll_confirm_delete).gone();
                aQuery.id(R.id.tv_right).text("编辑");

            }

        }
    }

    public void aq_delete(){
        if(fragment != null){ // 进行删除
            fragment.deleteSelected();


        }
    }


    @Override
    public void onBackPressed() {
        // In delete mode, back calls aq_edit to toggle the state again instead of closing the
        // screen.
        if(fragment != null && fragment.getState() == 0){ // 当删除态的时候点击返回，那么进入选择模式
            aq_edit();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.btn_confirm_delete_yes).clicked(this, "aq_delete");
        // Cancel reuses aq_edit, so it toggles the state the same way as the toolbar button.
        aQuery.id(R.id.btn_confirm_delete_cancel).clicked(this, "aq_edit");

    }

    @Override
    protected void fetchData() {

    }
}
