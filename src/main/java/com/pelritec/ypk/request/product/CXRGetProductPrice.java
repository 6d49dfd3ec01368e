/*
 * Requests prices for several products at once by posting their ids as a "productIds" JSON array,
 * and returns the reply JSON unparsed.
 */
package com.pelritec.ypk.request.product;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXRGetProductPrice extends CXRequestBase<JSONObject> {
    /**
     * The empty-list initializer is always replaced by the caller's list. That list is read only
     * when getJsonParams builds the JSONArray, so changes the caller makes before then show up in
     * the body.
     */
    private List<String> productIds = new ArrayList<>();
    public CXRGetProductPrice(List<String> productIds) {
        this.productIds = productIds;
    }

    @Override
    public String getUrl() {
        return " http://api.shop.example/v2/Product/Prices";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONArray jsonArray = new JSONArray(productIds);
        JSONObject object = new JSONObject();
        try {
            object.putOpt("productIds", jsonArray);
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
    public JSONObject parseResultAsObject(JSONObject object) {
        return object;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
