/*
 * Sends a cancellation for one order, passing just the token and order id as JSON parameters and
 * returning the reply unparsed.
 */
package com.pelritec.ypk.request.refund_return;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:取消申请接口
 */

public class CXRCancelApply extends CXRequestBase<JSONObject> {


    private String token;
    private String orderId;

    public CXRCancelApply(String token, String orderId) {
        this.token = token;
        this.orderId = orderId;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        // This path is what separates the class from CXRCancelRefund and CXRCancelReturn, which
        // send the same two-key JSON.
        return " https://api.store.example/v2/Order/Cancel";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            // A failure here leaves the returned object with whatever keys were put before it.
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
        // The response passes through untouched, so callers check its fields themselves.
        return jsonObject;
    }
}
