/*
 * Submits a return or exchange request for one order. Unlike the order queries, it puts the App
 * token and order id into a JSON body and sends no query parameters. It reports method 1 where the
 * queries report 0, and it hands the server's JSON reply back unchanged.
 */
package com.pelritec.ypk.request.order;

import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求申请退货换货
 */
public class CXRWithdrawOrder extends CXRequestBase<JSONObject>{

    /**
     * 订单已发货，无法退货换货
     */
    public static final int ERR_HAS_DELIVERIED = 403;

    /**
     * 非法订单类型
     */
    public static final int ERR_INVALID_ORDER_TYPE = 405;

    /**
     * Defaults to an empty string, so the no-argument constructor still puts an "orderId" key in
     * the body.
     */
    private String mOrderId = "";

    public CXRWithdrawOrder() {
        super();
    }

    public CXRWithdrawOrder(String orderId) {
        super();
        mOrderId = orderId;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/Order/Withdraw";
    }

    @Override
    @Nullable
    public JSONObject getJsonParams() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", App.getToken());
            jsonParams.put("orderId", mOrderId);
        } catch (JSONException e) {
            // A JSONException is only printed; the object is returned with whatever keys were put
            // before it.
            e.printStackTrace();
        }
        return jsonParams;
    }

    @Override
    public HttpParams getQueryParams() {

        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
