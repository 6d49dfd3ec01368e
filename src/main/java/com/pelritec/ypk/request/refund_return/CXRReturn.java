/*
 * Sends a request to the rejection endpoint for one order. The constructor takes seven values,
 * including two flags and a float fee, and getJsonParams writes them into one JSON object in a
 * fixed order. The reply is returned without parsing.
 */
package com.pelritec.ypk.request.refund_return;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:申请售后接口
 */

public class CXRReturn extends CXRequestBase<JSONObject> {


    private String token;
    private String orderId;
    private boolean isReceived;
    private boolean isReplacing;
    private List<String> images;
    private String reason;
    private float expressFee;


    public CXRReturn(String token, String orderId, boolean isReceived, boolean isReplacing, List<String> images, String reason, float expressFee) {
        this.token = token;
        this.orderId = orderId;
        this.isReceived = isReceived;
        this.isReplacing = isReplacing;
        this.images = images;
        this.reason = reason;
        this.expressFee = expressFee;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/rejection";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
            // The booleans go in as JSON true and false, not as strings.
            jsonObject.put("isReceived", isReceived);
            jsonObject.put("isReplacing", isReplacing);
            jsonObject.put("reason", reason);
            // The float widens to double, so 12.3f is sent as 12.300000190734863; a NaN or
            // infinite fee makes put throw, and the catch then returns an object without
            // expressFee and images.
            jsonObject.put("expressFee", expressFee);
            jsonObject.put("images", new JSONArray(images));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HttpParams getQueryParams() {
        // Nothing goes in the query string.
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }
}
