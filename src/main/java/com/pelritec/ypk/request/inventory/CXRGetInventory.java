/*
 * Fetches the inventory of one product with GET, sending the token and product id as query
 * parameters. It then maps the whole reply object, not a nested list, to a single CXInventory.
 */
package com.pelritec.ypk.request.inventory;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import org.json.JSONObject;

/**
 * Description:根据productId获取库存
 */
public class CXRGetInventory extends CXRequestBase<CXInventory> {
    // 产品id
    private String productId = "";

    public CXRGetInventory(String productId) {
        this.productId = productId;
    }

    /**
     * Description:获取请求的地址
     */
    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Inventory/Product";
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
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());
        // The product id is sent exactly as given to the constructor, so the server selects the
        // product, unlike CXRGetInventories, which filters after parsing.
        httpParams.putQueryParams("productId", productId);
        return httpParams;
    }

    /**
     * Description:自定义返回的数据
     */
    @Override
    public CXInventory parseResultAsObject(JSONObject jsonObject) {
        // 1. 解析失败时返回空的库存对象
        CXInventory inventory = new CXInventory();
        // 2. 解析库存对象
        try {
            // Any exception, not only IOException, is caught. In that case the default-constructed
            // CXInventory from above is returned, so callers get a non-null object even when
            // parsing fails.
            inventory = mObjectMapper.readValue(jsonObject.toString(), CXInventory.class);
        } catch (Exception e) {
            LogUtils.i("cXProductAndInfo  parseResultAsObject -> 解析出错");
            e.printStackTrace();
        }
        // 3. 返回库存
        return inventory;
    }

    /**
     * Description:获取http请求方法
     * POST - 1
     * GET  - 0
     * DELETE - 3
     */
    @Override
    public int getMethod() {
        return 0;
    }
}
