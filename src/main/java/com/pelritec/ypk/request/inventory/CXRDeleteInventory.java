/*
 * Builds a DELETE request that removes one inventory record, identified by the id given to the
 * constructor. Both the session token and that id travel in the query string. No JSON parameters
 * are supplied, and the reply object is returned as received.
 */
package com.pelritec.ypk.request.inventory;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

/**
 * Description:删除库存
 */
public class CXRDeleteInventory extends CXRequestBase<JSONObject> {
    private String inventoryId;

    public CXRDeleteInventory(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    /**
     * Description:获取请求的地址
     */
    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Inventory";
    }

    /**
     * Description:获取json请求参数
     */
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    /**
     * Description:获取Query请求参数
     */
    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("token", App.getToken());
        // Ties the delete to the single record whose id was passed to the constructor; the id is
        // sent as given.
        params.putQueryParams("inventoryId", inventoryId);
        return params;
    }

    /**
     * Description:自定义返回的数据
     */
    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

    /**
     * Description:获取http请求方法
     * POST - 1
     * GET  - 0
     * DELETE - 3
     */
    @Override
    public int getMethod() {
        return 3;
    }
}
