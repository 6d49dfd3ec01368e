/*
 * Sends a refund application for one order: the constructor stores the token, order id, reason and
 * images, getJsonParams packs them into one JSON object, and the reply comes back unparsed.
 */
package com.pelritec.ypk.request.refund_return;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:申请退款接口
 */

public class CXRApplyRefund extends CXRequestBase<JSONObject> {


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
    public CXRApplyRefund(String token, String orderId, String reason, List<String> images) {
        this.token = token;
        this.orderId = orderId;
        this.reason = reason;
        this.images = images;
    }

    @Override
    public int getMethod() {
        // Method code 1 is the same value that every request class in this package returns.
        return 1;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/refund";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the catch keeps the fields already added and returns a partial object
        // rather than failing.
        try {
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
            jsonObject.put("reason", reason);
            // The images list is read here, when the JSON is built, not when the request is
            // constructed.
            jsonObject.put("images", new JSONArray(images));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }
}
