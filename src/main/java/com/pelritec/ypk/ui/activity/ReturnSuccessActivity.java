/*
 * Submits the tracking number and carrier for goods sent back after an approved return. aq_send
 * validates both fields, shows a loading dialog and runs CXRReturnExpress through CXRM with the
 * user's token and the order id. Both callbacks run on the main thread and dismiss the dialog.
 * Success posts reload events and closes the page; failure only shows the error.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.refund_return.CXRReturnExpress;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 退货申请通过后填写寄回商品的物流单号和物流公司
 */
public class ReturnSuccessActivity extends BaseActivity {
    AQuery aQuery;
    private CXOrder order;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_return_success);
        // Read here, before any click; a launch without "order" leaves it null, and aq_send then
        // throws at order.get_id().
        order = (CXOrder) mBundle.getSerializable("order");
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text(R.string.fill_in_return_express_no);
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible();
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.tv_send).clicked(this, "aq_send");
    }

    @Override
    protected void fetchData() {
    }

    public void aq_send() {
        String number = aQuery.id(R.id.et_express_no).getText().toString().trim();
        String company = aQuery.id(R.id.et_express_company).getText().toString().trim();
        // The number is checked before the company, so with both fields empty only the number
        // prompt appears.
        if (TextUtils.isEmpty(number)) {
            toast("请输入退货物流单号");
            return;
        }
        if (TextUtils.isEmpty(company)) {
            toast("请输入物流公司");
            return;
        }
        final AlertDialog loadingDialog = OtherUtils.makeLoadingDialog(this, "正在请求...", false, null);
        loadingDialog.show();
        CXRM.get().execute(new CXRReturnExpress(App.getToken(), order.get_id(), number, company), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                loadingDialog.dismiss();
                // result is the data object CXRM extracted, not the envelope, so this shows
                // data.message when present and the fixed text otherwise.
                toast(result.optString("message", "提交成功"));
                // 与订单详情里的其他操作一样: 13 重新加载订单详情, 1 重新加载订单列表
                EventBus.getDefault().post(new BaseEvent(13));
                EventBus.getDefault().post(new BaseEvent(1));
                finish();
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errorMsg) {
                loadingDialog.dismiss();
                // The page stays open on failure so the user can correct the fields and send
                // again.
                toast(errorMsg);
            }
        });
    }
}
