/*
 * Sends a repeat request to the rejection reason endpoint for one order, passing the token, order
 * id, reason text and image list as JSON, and returns the reply unparsed.
 */
package com.pelritec.ypk.request.refund_return;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:再次申请售后接口
 */

public class CXRReturnAgain extends CXRequestBase<JSONObject> {


    private String token;
    private String orderId;
    /**
     * Stored under this name but written to the JSON under the key "reason", which matches the
     * other requests.
     */
    private String reasons;
    private List<String> images;

    /**
     * @param token   用户token
     * @param orderId 要申请退货的订单id
     * @param reasons 申请退货原因
     * @param images  申请图片集合
     */
    public CXRReturnAgain(String token, String orderId, String reasons, List<String> images) {
        this.token = token;
        this.reasons = reasons;
        this.orderId = orderId;
        this.images = images;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/rejection/reason";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
            jsonObject.put("reason", reasons);
            // The images list is read when the JSON is built, so changes the caller makes to it
            // before this call are included.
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
        // There is no entity mapping; callers read the returned object directly.
        return jsonObject;
    }
}
