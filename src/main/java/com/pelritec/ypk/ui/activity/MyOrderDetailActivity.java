/*
 * Shows the details of one order. It reads an order id from the activity bundle, loads the order
 * through CXRM while the swipe-to-refresh spinner runs, and then fills the product, action,
 * delivery and order-info sections from the result. The buttons shown depend on the order's type
 * and state. Each button is bound by name through AQuery's clicked(this, "method") to a public aq_
 * method. That method either opens another activity with the order in mBundle, or sends a cancel
 * request behind a loading dialog. After a successful cancel, events 13 and 1 are posted on
 * EventBus, and onEventMainThread reloads this screen on 13, just as a pull-to-refresh does.
 */
package com.pelritec.ypk.ui.activity;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXExpress;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.order.CXRGetOrderDetails;
import com.pelritec.ypk.request.refund_return.CXRCancelApply;
import com.pelritec.ypk.request.refund_return.CXRCancelRefund;
import com.pelritec.ypk.request.refund_return.CXRCancelReturn;
import com.pelritec.ypk.ui.adapter.PatternAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.utils.OtherUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 功能描述：我的订单详情
 */
public class MyOrderDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_my_order_detail);
        // orderId falls back to "" when the bundle has no "order" string, and fetchData treats ""
        // as nothing to load.
        orderId = mBundle.getString("order", "");
    }

    AQuery aQuery;
    /**
     * This is the project's own SwipeRefreshLayout class, not the imported support one, which
     * supplies only the OnRefreshListener interface; the cast in findViews must match this type.
     */
    private com.pelritec.ypk.ui.custom.sectionlayout.SwipeRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful load; the action handlers dereference it without
     * checks because they are bound only inside initProductOperation, after it is set.
     */
    private CXOrder order = null;
    private String orderId;

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        aQuery.id(R.id.tv_toolbar_title).text(getString(R.string.order_detail));
        aQuery.id(R.id.ib_left).image(R.mipmap.ic_arrow_back).visible().clicked(this, "onBackPressed");
        refreshLayout = (com.pelritec.ypk.ui.custom.sectionlayout.SwipeRefreshLayout) aQuery.id(R.id.srl_refresh).getView();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Builds the spinner colours from a resource array; any entry that is not a colour falls
        // back to the primary colour, and recycle releases the TypedArray once the ints are copied
        // out.
        TypedArray collors = getResources().obtainTypedArray(R.array.swipe_refresh_progress_colors);
        int[] mCollors = new int[collors.length()];
        for (int i = 0; i < collors.length(); i++) {
            mCollors[i] = collors.getColor(i, getResources().getColor(R.color.primary));
        }
        collors.recycle();
        refreshLayout.setColorSchemeColors(mCollors);
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ll_product_section).clicked(this, "aq_to_product_detail");
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void fetchData() {
        // Posting runs setRefreshing on the UI thread once the view is attached, so the spinner
        // shows even on the first load; with no order id there is nothing to load.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(!"".equals(orderId));
            }
        });
        // Each load first hides the tips and both buttons, so after a refresh that changes the
        // state, controls from the old state do not linger; initProductOperation shows only those
        // the new state needs.
        aQuery.id(R.id.tv_order_bottom_tips).gone();
        aQuery.id(R.id.tv_order_tips).gone();
        aQuery.id(R.id.tv_order_btn1).gone();
        aQuery.id(R.id.tv_order_btn2).gone();
        if (!"".equals(orderId)) {
            CXRM.get().execute(new CXRGetOrderDetails(orderId), new CXRequestListener<CXOrder>() {
                @Override
                public void onSuccess(CXRequestBase request, CXOrder result) {
                    order = result;
                    // initProduct must run before initProductOperation, because the default branch
                    // there hides divider_order_info after initProduct may have made it visible.
                    initProduct();
                    initProductOperation();
                    initStateTitle();
                    initOrder();
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailed(CXRequestBase request, int errCode, String errorMsg) {
                    // A failed load closes the screen instead of leaving an empty detail view.
                    toast(errorMsg);
                    finish();
                }
            });
        }
    }

    public void aq_to_product_detail() {
        // Ignores the tap before the order has come, and when OtherUtils reports a fast double
        // click, so only one detail screen opens.
        if (order != null && !OtherUtils.isFastDoubleClick()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", order.getProduct());
            toActivity(ProductDetailActivity.class, bundle);
        }
    }

    /**
     * Bound only when the order has an express id, in initStateTitle; it passes the waybill number
     * and carrier to the delivery screen as a CXExpress.
     */
    public void aq_express_detail() {
        CXExpress express = new CXExpress();
        express.setNumber(order.getExpressId());
        express.setExpressCompany(order.getExpressCompany());
        Bundle bundle = new Bundle();
        bundle.putSerializable("express", express);
        toActivity(DeliveryDetailActivity.class, bundle);
    }

    private void initStateTitle() {
        // Only types 2 and 3 carry a delivery address and delivery state; for every other type the
        // whole delivery block is hidden.
        if (2 == order.getType() || 3 == order.getType()) {
            aQuery.id(R.id.tv_consignee).text("收件人: " + order.getAddress().getName());
            aQuery.id(R.id.tv_phone_number).text(order.getAddress().getPhone());
            aQuery.id(R.id.tv_address).text("收货地址: " + order.getAddress().getFullAddress());
            aQuery.id(R.id.tv_delivery_state_label).text(OtherUtils.getStateLongText(mContext, order.getType(), order.getState()));
            // 已发货(有运单号)时点收货信息查看物流
            if (order.getExpressId().length() != 0) aQuery.id(R.id.ll_delivery_info).clicked(this, "aq_express_detail");
            // An empty full address hides the address row and its divider, but leaves the
            // consignee and state lines visible.
            if (order.getAddress().getFullAddress().length() == 0) {
                aQuery.id(R.id.rl_order_address).gone();
                aQuery.id(R.id.divider_delivery_info).gone();
            }
        } else {
            aQuery.id(R.id.ll_delivery_info).gone();
        }
    }

    private void initProduct() {
        // A zero count skips the product lines entirely, which also keeps the per-unit division at
        // the single-price line from dividing by zero.
        if (order.getCount() != 0) {
            aQuery.id(R.id.iv_goods).image(order.getProduct().getOrderAvatar());
            aQuery.id(R.id.tv_name).text(order.getProduct().getName());
            aQuery.id(R.id.tv_goods_count).visible().text(String.format(getResources().getString(R.string.format_total_count), order.getCount()));
            // For types 2 and 3 the price is hidden and the total slot shows the count, using the
            // count format; tv_goods_count, just made visible, is hidden again so the count
            // appears once.
            if (order.getType() == 2 || order.getType() == 3) {
                aQuery.id(R.id.tv_price).invisible();
                aQuery.id(R.id.tv_goods_count).invisible();
                aQuery.id(R.id.tv_total_price).visible().text(String.format(getResources().getString(R.string.format_total_count), order.getCount()));
            } else {
                // The unit price is derived as total divided by count, e.g. a price of 30 with a
                // count of 3 gives 10 in the single-price text.
                aQuery.id(R.id.tv_price).visible().text(String.format(getResources().getString(R.string.format_single_price), order.getPrice() / order.getCount()));
                aQuery.id(R.id.tv_total_price).visible().text(String.format(getResources().getString(R.string.format_total_price), OtherUtils.format(2, order.getPrice())));
            }
        }
        // A non-empty specification list is shown with margins and takes the place of the order
        // divider; an empty one hides the list and shows the divider instead.
        if (!order.getSpecification().isEmpty()) {
            aQuery.id(R.id.divider_order_info).gone();
            PatternAdapter adapter = new PatternAdapter(order.getSpecification());
            aQuery.id(R.id.lv_pattern).visible().margin(0, 10, 0, 10).adapter(adapter);
        } else {
            aQuery.id(R.id.divider_order_info).visible();
            aQuery.id(R.id.lv_pattern).gone();
        }
    }

    private void initOrder() {
        aQuery.id(R.id.tv_order_id).text("订单编号：" + order.get_id());
        aQuery.id(R.id.tv_create_time).text("创建时间：" + OtherUtils.getFormatTime(order.getTimestamp()));
        // A null or empty remark hides the whole remark row.
        if (order.getRemark() != null && order.getRemark().length() != 0) {
            aQuery.id(R.id.tv_remark).visible().text(order.getRemark());
            aQuery.id(R.id.ll_remark).visible();
        } else {
            aQuery.id(R.id.ll_remark).gone();
        }
    }

    private void initProductOperation() {
        // Type 1 uses the refund states 200, 201, 400, 401 and 402; any other type uses the
        // delivery and return states in the else branch, and unlisted type-1 states show no
        // actions.
        if (order.getType() == 1) {
            switch (order.getState()) {
                case 200:
                    aQuery.id(R.id.tv_order_btn1).visible().text(R.string.apply_for_refund).clicked(this, "aq_apply_refund");
                    // The bottom tip is left-aligned in states that also show buttons (200 and
                    // 401) and right-aligned in 201, 400 and 402, which show none.
                    aQuery.id(R.id.tv_order_bottom_tips).visible().text(OtherUtils.getStateLongText(mContext, order.getType(), order.getState())).getTextView().setGravity(Gravity.LEFT);
                    break;
                case 201:
                    aQuery.id(R.id.tv_order_bottom_tips).visible().text(OtherUtils.getStateLongText(mContext, order.getType(), order.getState())).getTextView().setGravity(Gravity.RIGHT);
                    break;
                case 400:
                    aQuery.id(R.id.tv_order_tips).visible().text(R.string.auditing_and_wait);
                    // The remaining value from the order is formatted into the refunding message.
                    aQuery.id(R.id.tv_order_bottom_tips).visible().text(String.format(getResources().getString(R.string.inbound_state_refunding_long), order.getRemain())).getTextView().setGravity(Gravity.RIGHT);
                    break;
                case 401:
                    // Only the newest refund entry's message is shown, and only when the list is
                    // non-empty, so get(size - 1) cannot go out of range.
                    if (order.getRefund().size() != 0)
                        aQuery.id(R.id.tv_order_tips).visible().text("退款申请失败 : \n        " + order.getRefund().get(order.getRefund().size() - 1).getMessage());
                    aQuery.id(R.id.tv_order_btn1).visible().text(R.string.cancel_refund).clicked(this, "aq_cancel_refund");
                    aQuery.id(R.id.tv_order_btn2).visible().text(R.string.reapply_for_refund).clicked(this, "aq_apply_refund_again");
                    aQuery.id(R.id.tv_order_bottom_tips).visible().text(String.format(getResources().getString(R.string.inbound_state_refund_fail_long), order.getRemain())).getTextView().setGravity(Gravity.LEFT);
                    break;
                case 402:
                    if (order.getRefund().size() != 0)
                        aQuery.id(R.id.tv_order_tips).visible().text("退款申请成功 : \n        " + order.getRefund().get(order.getRefund().size() - 1).getMessage());
                    aQuery.id(R.id.tv_order_bottom_tips).visible().text(OtherUtils.getStateLongText(mContext, order.getType(), order.getState())).getTextView().setGravity(Gravity.RIGHT);
                    break;
            }
        } else {
            switch (order.getState()) {
                case 100:
                    aQuery.id(R.id.tv_order_btn1).visible().text(R.string.cancel_deliver).clicked(this, "aq_cancel_order");
                    break;
                case 200:
                    aQuery.id(R.id.tv_order_btn1).visible().text(R.string.apply_for_return).clicked(this, "aq_apply_return");
                    break;
                case 301:
                    // As with refunds, the latest rejection entry supplies the message, guarded by
                    // the size check.
                    if (order.getRejection().size() != 0)
                        aQuery.id(R.id.tv_order_tips).visible().text("退货申请失败 : \n        " + order.getRejection().get(order.getRejection().size() - 1).getMessage());
                    aQuery.id(R.id.tv_order_btn1).visible().text(R.string.cancel_return).clicked(this, "aq_cancel_return");
                    aQuery.id(R.id.tv_order_btn2).visible().text(R.string.append_return_reason).clicked(this, "aq_apply_return_again");
                    break;
                case 302:
                    if (order.getRejection().size() != 0)
                        aQuery.id(R.id.tv_order_tips).visible().text("退货申请成功 : \n        " + order.getRejection().get(order.getRejection().size() - 1).getMessage());
                    aQuery.id(R.id.tv_order_btn1).visible().text(R.string.fill_in_return_express_no).clicked(this, "aq_return_success");
                    break;
                case 501:
                    if (order.getRejection().size() != 0)
                        aQuery.id(R.id.tv_order_tips).visible().text("仓库验收失败 : \n        " + order.getRejection().get(order.getRejection().size() - 1).getMessage());
                    break;
                // Any other state shows no buttons and hides the order divider, overriding what
                // initProduct set.
                default:
                    aQuery.id(R.id.divider_order_info).gone();
                    break;
            }
        }
    }

    /**
     * mBundle is the activity's own bundle and is reused: the order object replaces the "order" id
     * string read in setLayoutView, and a first application drops "refund_again" left by an earlier tap.
     */
    public void aq_apply_refund() {
        mBundle.putSerializable("order", order);
        mBundle.remove("refund_again");
        toActivity(RefundActivity.class, mBundle);
    }

    /**
     * Sets the "refund_again" flag that aq_apply_refund removes, so RefundActivity can tell a
     * reapplication from a first application.
     */
    public void aq_apply_refund_again() {
        mBundle.putSerializable("order", order);
        mBundle.putBoolean("refund_again", true);
        toActivity(RefundActivity.class, mBundle);
    }

    /**
     * Both outcomes dismiss the loading dialog. On success, event 13 makes this screen reload the
     * order through onEventMainThread, and event 1 is posted for any other subscribers.
     */
    public void aq_cancel_refund() {
        showLoadingDialog();
        CXRM.get().execute(new CXRCancelRefund(App.getToken(), order.get_id()), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                toast(result.optString("message", "取消退款成功"));
                mLoadingDialog.dismiss();
                EventBus.getDefault().post(new BaseEvent(13));
                EventBus.getDefault().post(new BaseEvent(1));
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errorMsg) {
                mLoadingDialog.dismiss();
                toast(errorMsg);
            }
        });
    }

    /**
     * Offered only in delivery state 100, and follows the same dialog and event sequence as the
     * refund cancel.
     */
    public void aq_cancel_order() {
        showLoadingDialog();
        CXRM.get().execute(new CXRCancelApply(App.getToken(), order.get_id()), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                toast(result.optString("message", "取消发货成功"));
                mLoadingDialog.dismiss();
                EventBus.getDefault().post(new BaseEvent(13));
                EventBus.getDefault().post(new BaseEvent(1));
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errorMsg) {
                mLoadingDialog.dismiss();
                toast(errorMsg);
            }
        });
    }

    public void aq_apply_return() {
        // mBundle is shared across taps, so keys set earlier, such as "refund_again", are still
        // present when the return screen opens.
        mBundle.putInt("post_type", 3);
        mBundle.putSerializable("order", order);
        toActivity(ReturnActivity.class, mBundle);
    }

    public void aq_return_success() {
        mBundle.putSerializable("order", order);
        toActivity(ReturnSuccessActivity.class, mBundle);
    }

    /**
     * Offered only in return-failed state 301, and follows the same dialog and event sequence as
     * the other cancels.
     */
    public void aq_cancel_return() {
        showLoadingDialog();

        CXRM.get().execute(new CXRCancelReturn(App.getToken(), order.get_id()), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                toast(result.optString("message", "取消退货成功"));
                mLoadingDialog.dismiss();
                EventBus.getDefault().post(new BaseEvent(13));
                EventBus.getDefault().post(new BaseEvent(1));
            }

            @Override
            public void onFailed(CXRequestBase request, int errCode, String errorMsg) {
                mLoadingDialog.dismiss();
                toast(errorMsg);
            }
        });
    }

    /**
     * Opened from state 301 to add reasons to a rejected return, with the current order in the
     * shared bundle.
     */
    public void aq_apply_return_again() {
        mBundle.putSerializable("order", order);
        toActivity(ReturnFailActivity.class, mBundle);
    }

    /**
     * Each call replaces mLoadingDialog. The back key dismisses the dialog only once 10 seconds
     * have passed since show(): a press after 4 s is ignored, while one after 12 s dismisses it.
     * Returning false leaves the key event unconsumed.
     */
    private void showLoadingDialog() {
        mLoadingDialog = OtherUtils.makeLoadingDialog(this, "正在请求...", false, null);
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - lastTime >= 10 * 1000) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        mLoadingDialog.show();
        // The timestamp is taken after show(), so the 10-second window is measured from when the
        // dialog appeared.
        lastTime = System.currentTimeMillis();
    }

    /**
     * Holds the most recently shown dialog, which is the one the request callbacks dismiss.
     */
    private AlertDialog mLoadingDialog;
    private long lastTime = 0;

    @Override
    public void onEventMainThread(BaseEvent event) {
        // Only event 13, posted after a successful cancel, triggers a reload; other event types
        // are ignored here.
        switch (event.getType()) {
            case 13:
                fetchData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reruns the full load, including hiding and rebuilding the action
        // controls.
        fetchData();
    }
}
