/*
 * Builds a request that sends the session token, a product id and a count as a JSON body to the
 * access endpoint, and hands the server's JSON reply back unchanged. The base class drives it
 * through the overridden getters, and no query parameters are sent. getMethod returns 1, the same
 * code used by the other requests here that send a JSON body.
 */
package com.pelritec.ypk.request.product;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRAccess extends CXRequestBase<JSONObject> {
    private int count;
    private String productId;

    public CXRAccess(String productId, int count){
        this.count = count;
        this.productId = productId;
    }


    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/access";
    }

    @Override
    public JSONObject getJsonParams() {
        // If a put throws, the error is only printed and the partly filled object is still
        // returned, so the body can lack the keys after the failing one.
        JSONObject object = new JSONObject();

        try {
            object.put("token", App.getToken());
            object.put("productId", productId);
            object.put("count", count);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject object) {
        return object;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
