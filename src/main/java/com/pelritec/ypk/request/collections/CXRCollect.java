/*
 * Sends the favor flag for one product to the collection endpoint. The flag and product id are
 * fixed at construction and written into a JSON body with the current token. The request uses
 * method code 1 and returns the reply untouched. CXRGetCollections reads the same URL with method
 * code 0.
 */
package com.pelritec.ypk.request.collections;

import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRCollect extends CXRequestBase<JSONObject> {

    private boolean favor;
    private String productId;

    public CXRCollect(boolean favor, String productId) {
        this.favor = favor;
        this.productId = productId;
    }

    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Collection";
    }

    @Nullable
    @Override
    public JSONObject getJsonParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", App.getToken());
            object.put("favor", this.favor);
            object.put("productId", this.productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject json) {
        return json;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
