/*
 * Sends a cancellation to the rejection cancel endpoint for one order, with the token and order id
 * as JSON parameters, and returns the reply unparsed.
 */
package com.pelritec.ypk.request.refund_return;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:取消申请接口
 */

public class CXRCancelReturn extends CXRequestBase<JSONObject> {


    private String token;
    private String orderId;

    public CXRCancelReturn(String token, String orderId) {
        this.token = token;
        this.orderId = orderId;
    }

    @Override
    public int getMethod() {
        // Method code 1 is the same value used by the rest of this package.
        return 1;
    }

    @Override
    public String getUrl() {
        // The JSON is the same as in CXRCancelRefund; only this path separates the two.
        return " https://api.store.example/v2/rejection/cancel";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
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
        // Returns the response object itself, with no mapping to an entity class.
        return jsonObject;
    }
}
