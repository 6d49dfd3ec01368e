/*
 * Collects a refund request for one order. It shows the product, the remaining count and a
 * computed refund amount, and takes a written reason plus up to 3 photos. Sending requires a
 * reason and then starts the photo upload; finishUploaded then hands the order id, reason,
 * uploaded URLs and a post type to the PostImageTextManager service and closes the screen.
 */
package com.pelritec.ypk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.manager.PostImageTextManager;
import com.pelritec.ypk.ui.adapter.ImageGridAdapter;
import com.pelritec.ypk.ui.base.BaseUploadActivity;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;

/**
 * 退款
 */
public class RefundActivity extends BaseUploadActivity {
    AQuery aQuery;
    CXOrder order;
    private EditText refundText;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_refund);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);

        gridView = (GridView) aQuery.id(R.id.gv_pictures).getView();
        // The limit is set before the adapter is built from maxCount.
        setMaxImages(3);
        adapter = new ImageGridAdapter(maxCount,274);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        refundText = aQuery.id(R.id.et_comment).getEditText();
        order = (CXOrder)mBundle.getSerializable("order");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text("申请退款");
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible().clicked(this,"onBackPressed");
        aQuery.id(R.id.iv_goods).image(order.getProduct().getOrderAvatar());
        aQuery.id(R.id.tv_name).text(order.getProduct().getName());
        aQuery.id(R.id.tv_left_count).visible().text(String.format(getResources().getString(R.string.left_count), order.getRemain()));
        aQuery.id(R.id.tv_refund_price).visible().text(String.format(getResources().getString(R.string.refund_price),getRefundPrice()));
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.tv_send).clicked(this, "aq_send");
        aQuery.id(R.id.tv_refund_tips).clicked(this, "aq_tips");
    }

    /**
     * The refund is the order price minus the product's total price for the units already used
     * (count - remain), floored at 0. For count 10, remain 4 and price 100, the six used units are
     * priced by getTotalPrice(6): a result of 66 gives 34, while 120 gives 0.
     */
    private double getRefundPrice(){
        int count = order.getCount();
        int remain = order.getRemain();
        int sell = count - remain;
        float price = order.getPrice();
        double minusPrice = order.getProduct().getTotalPrice(sell);
        double refundPrice = price - minusPrice;
        if (refundPrice < 0) refundPrice = 0;
        return refundPrice;
    }

    /**
     * Repeats the refund calculation to explain it in a dialog. A positive amount is shown with
     * its full formula and rounded to two decimals; otherwise the dialog states 0.
     */
    public void aq_tips(){//退款价格计算
        int count = order.getCount();
        int remain = order.getRemain();
        int sell = count - remain;
        float price = order.getPrice();
        double minusPrice = order.getProduct().getTotalPrice(sell);
        double refundPrice = price - minusPrice;
        String tips ;
        if (refundPrice > 0){
            tips = "你所购买的商品总价" + price + "元,总共" + count + "件,剩余" + remain +
                    "件\n\n退款金额: " + "总价" + price + "- 购买(" + count + " - "
                    + remain + ")件价格 " + minusPrice + " = " + String.format("%.2f",refundPrice) + "元";
        }else{
            refundPrice = 0;
            tips = "你所购买的商品总价" + price + "元,总共" + count + "件,剩余" + remain
                    +  "件\n\n退款金额: " + refundPrice + " 元";
        }
        OtherUtils.alertDialog(this, null, null, "退款提示",tips);
    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected void finishUploaded() {
        applyForRefund();
    }

    public void aq_send(){
        String textContent = refundText.getText().toString().trim();
        if (TextUtils.isEmpty(textContent)){
            OtherUtils.alertDialog(this, null, null, getString(R.string.not_input_refund_reason));
            return;
        }
        // Photos upload first; the actual request is sent from finishUploaded.
        startUpLoad();
    }

    private void applyForRefund(){
        Intent intent = new Intent(this, PostImageTextManager.class);
        // The keys are added to the screen's existing bundle, so the service receives them
        // together with the entries already in it.
        mBundle.putString("order_id", order.get_id());
        mBundle.putString("text", refundText.getText().toString().trim());
        mBundle.putStringArrayList("urls", (ArrayList<String>) pathOnQiniu);
        // A repeated refund is sent as post type 2, and a first refund as 1.
        if (mBundle != null && mBundle.getBoolean("refund_again",false)) mBundle.putInt("post_type", 2);
        else mBundle.putInt("post_type", 1);
        intent.putExtras(mBundle);
        startService(intent);
        finish();
    }
}
