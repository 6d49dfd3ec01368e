/*
 * Sends a repeat refund application for an order, with the same four values and JSON keys as
 * CXRApplyRefund but to a different endpoint, and returns the reply unparsed.
 */
package com.pelritec.ypk.request.refund_return;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:再次申请退款接口
 */

public class CXRApplyRefundAgain extends CXRequestBase<JSONObject> {


    private String token;
    private String orderId;
    private String reason;
    private List<String> images;

    /**
     * @param token   用户token
     * @param orderId 要申请退款的订单id
     * @param reason  申请退款原因
     * @param images  申请图片集合
     */
    public CXRApplyRefundAgain(String token, String orderId, String reason, List<String> images) {
        this.token = token;
        this.orderId = orderId;
        this.reason = reason;
        this.images = images;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        // Only this endpoint differs from CXRApplyRefund; the JSON built below has identical keys
        // in the same order.
        return " https://api.store.example/v2/refund/reason";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
            jsonObject.put("reason", reason);
            jsonObject.put("images", new JSONArray(images));
        } catch (JSONException e) {
            // The exception is printed and swallowed, so a failed put yields an object missing
            // that key and every key after it.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HttpParams getQueryParams() {
        // Null because nothing goes in the query string; the token is one of the JSON fields here.
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }
}
