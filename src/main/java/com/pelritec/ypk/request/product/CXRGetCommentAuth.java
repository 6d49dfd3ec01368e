/*
 * Asks the comment authentication endpoint about one product, sending the product id and session
 * token as query parameters with no JSON body, and returns the reply JSON as is.
 */
package com.pelritec.ypk.request.product;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

public class CXRGetCommentAuth extends CXRequestBase<JSONObject> {
    private String productId;

    public CXRGetCommentAuth(String productId){
        this.productId = productId;
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/Product/Comment/Authentication";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("productId", productId);
        // The token is read when the query is built, not in the constructor, so a token change
        // between the two is picked up.
        params.putQueryParams("token", App.getToken());
        return params;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject object) {
        return object;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
