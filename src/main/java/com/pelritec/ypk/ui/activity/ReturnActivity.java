/*
 * Collects a return request for one order: a reason, an optional postage fee and up to 3 photos.
 * When post_type is 3, it also asks whether the goods were received and whether the user wants a
 * return or an exchange. Sending validates the reason and fee, then uploads the photos.
 * finishUploaded passes everything to the PostImageTextManager service and closes the screen; the
 * two radio flags are sent only for type 3.
 */
package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.manager.PostImageTextManager;
import com.pelritec.ypk.ui.adapter.ImageGridAdapter;
import com.pelritec.ypk.ui.base.BaseUploadActivity;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;

/**
 * 申请退货
 */
public class ReturnActivity extends BaseUploadActivity implements CompoundButton.OnCheckedChangeListener{

    AQuery aQuery;
    CXOrder order;
    float express_fee = 0;
    private EditText returnText;
    private boolean isReceived = true, isReturn = true;
    /**
     * The default is overwritten in findViews by the bundle's "post_type", which reads as 0 when
     * absent.
     */
    int type = 3;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_return);
    }

    @Override
    protected void findViews() {
        type = mBundle.getInt("post_type");
        aQuery = new AQuery(this);
        gridView = (GridView) aQuery.id(R.id.gv_pictures).getView();
        setMaxImages(3);
        adapter = new ImageGridAdapter(maxCount,274);
        gridView.setAdapter(adapter);
        returnText = aQuery.id(R.id.et_comment).getEditText();
        gridView.setOnItemClickListener(this);
        order = (CXOrder)mBundle.getSerializable("order");
        // The received/return choices are shown only for type 3, matching the only case in which
        // they are sent.
        if (type == 3)
            aQuery.id(R.id.ll_return_needed).visible();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("退货");
        aQuery.id(R.id.tv_send).clicked(this, "aq_send");
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible().clicked(this,"onBackPressed");
    }

    /**
     * Listeners are attached before setChecked, so the initial checks also pass through
     * onCheckedChanged and agree with the fields' starting values of true.
     */
    @Override
    protected void setListener() {
        ((RadioButton)aQuery.id(R.id.rb_accepcted).getView()).setOnCheckedChangeListener(this);
        ((RadioButton)aQuery.id(R.id.rb_accepcted).getView()).setChecked(true);
        ((RadioButton)aQuery.id(R.id.rb_not_accepcted).getView()).setOnCheckedChangeListener(this);
        ((RadioButton)aQuery.id(R.id.rb_return).getView()).setOnCheckedChangeListener(this);
        ((RadioButton)aQuery.id(R.id.rb_return).getView()).setChecked(true);
        ((RadioButton)aQuery.id(R.id.rb_exchange).getView()).setOnCheckedChangeListener(this);
    }

    @Override
    protected void fetchData() {
    }

    @Override
    protected void finishUploaded() {
        applyForReturnOrCancelApply();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button being checked sets its flag; the one its group unchecks reports too.
        if (!isChecked) return;
        switch (buttonView.getId()){
            case R.id.rb_accepcted:
                isReceived = true;
                break;
            case R.id.rb_not_accepcted:
                isReceived = false;
                break;
            case R.id.rb_return:
                isReturn = true;
                break;
            case R.id.rb_exchange:
                isReturn = false;
                break;
        }
    }

    /**
     * An empty fee counts as 0, and "12.5" becomes 12.5. Text that does not parse shows an alert
     * and stops before any upload starts.
     */
    public void aq_send(){
        String textContent = returnText.getText().toString().trim();
        if (TextUtils.isEmpty(textContent)){
            OtherUtils.alertDialog(this, null, null, getString(R.string.not_input_return_reason));
            return;
        }
        try {
            String expressFeeStr = aQuery.id(R.id.et_express_fee).getText().toString().trim();
            if (expressFeeStr.length() == 0) express_fee = 0;
            else express_fee = Float.parseFloat(expressFeeStr);
        }catch (NumberFormatException e){
            OtherUtils.alertDialog(this, null, null, "请输入正确的邮费");
            return;
        }
        startUpLoad();
    }

    //申请退货
    private void applyForReturnOrCancelApply() {
        Intent intent = new Intent(this, PostImageTextManager.class);
        // The fee and post type are always sent; is_received and is_return are added only for type
        // 3.
        mBundle.putFloat("express_fee", express_fee);
        mBundle.putInt("post_type",type);
        if (type == 3){
            mBundle.putBoolean("is_received", isReceived);
            mBundle.putBoolean("is_return", isReturn);
        }
        mBundle.putString("order_id", order.get_id());
        mBundle.putString("text", returnText.getText().toString().trim());
        mBundle.putStringArrayList("urls", (ArrayList<String>) pathOnQiniu);
        intent.putExtras(mBundle);
        startService(intent);
        finish();
    }
}
