/*
 * Sends the shipping details of a return for one order: the token, order id, tracking number and
 * carrier name go into JSON parameters, and the reply is returned as received.
 */
package com.pelritec.ypk.request.refund_return;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:售后换货退货物流信息提交接口
 */

public class CXRReturnExpress extends CXRequestBase<JSONObject> {


    private String token;
    private String orderId;
    private String trackingNumber;
    private String expressCompany;

    /**
     * All four strings are kept as given; under Android's org.json a null one is left out of the
     * JSON rather than sent as null.
     */
    public CXRReturnExpress(String token, String orderId, String trackingNumber, String expressCompany) {
        this.token = token;
        this.orderId = orderId;
        this.trackingNumber = trackingNumber;
        this.expressCompany = expressCompany;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/rejection/express";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("orderId", orderId);
            jsonObject.put("trackingNumber", trackingNumber);
            jsonObject.put("expressCompany", expressCompany);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HttpParams getQueryParams() {
        // Every value travels in the JSON parameters, so the query string is unused.
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }
}
