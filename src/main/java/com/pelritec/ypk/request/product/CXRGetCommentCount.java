/*
 * Fetches the comment count reply for one product by sending only the product id as a query
 * parameter. Unlike the comment authentication request, no token is attached, and the raw reply
 * JSON is returned.
 */
package com.pelritec.ypk.request.product;

import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

public class CXRGetCommentCount extends CXRequestBase<JSONObject> {

    private String productId;

    public CXRGetCommentCount(String productId) {
        this.productId = productId;
    }

    @Override
    public String getUrl() {
        return " http://api.shop.example/v2/Product/Comment/Count";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("productId", productId);

        return params;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject object) {
        // The reply is not parsed here, so callers read whatever fields they need from the
        // returned object.
        return object;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
