/*
 * Loads the detail record of one product by passing its id as a query parameter. The whole reply
 * object is mapped into a CXProductAndInfo with the shared Jackson mapper.
 */
package com.pelritec.ypk.request.product;

import com.pelritec.ypk.entity.cxobject.CXProductAndInfo;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import org.json.JSONObject;

/**
 * 获取产品详情
 */

public class CXRGetProductAndInfo extends CXRequestBase<CXProductAndInfo>{
    /**
     * The empty default is always replaced by the constructor argument.
     */
    private String productId = "";

    public CXRGetProductAndInfo(String productId) {
        this.productId = productId;
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return " http://api.shop.example/v2/Product/Data";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("productId", productId);

        return httpParams;
    }

    @Override
    public CXProductAndInfo parseResultAsObject(JSONObject object) {
        // Starts as an empty instance, so a mapping failure returns a blank CXProductAndInfo
        // instead of null, unlike CXRAddComment, which returns null.
        CXProductAndInfo productAndInfo = new CXProductAndInfo();
        try {
            productAndInfo = mObjectMapper.readValue(object.toString(), CXProductAndInfo.class);
        } catch (Exception e) {
            LogUtils.i("cXProductAndInfo  parseResultAsObject -> 解析出错");
            e.printStackTrace();
        }
        return productAndInfo;
    }
}
