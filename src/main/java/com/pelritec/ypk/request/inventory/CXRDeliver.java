/*
 * Builds a POST that sends delivery orders: one remark plus one order per CXDeliveryInfo. Each
 * order holds the product id, count, recipient address and optional specification lines.
 * getJsonParams does all the work when it is called, reading the list passed to the constructor.
 * The reply object is returned as received, and no query parameters are sent.
 */
package com.pelritec.ypk.request.inventory;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.local.CXDeliveryInfo;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:出仓
 */
public class CXRDeliver extends CXRequestBase<JSONObject> {
    // 出仓备注
    private String remark;
    // 出仓记录列表
    private List<CXDeliveryInfo> deliveryInfos = new ArrayList<>();

    public CXRDeliver(String remark, List<CXDeliveryInfo> deliveryInfos) {
        this.remark = remark;
        // The caller's list replaces the empty default and must not be null, since getJsonParams
        // iterates it.
        this.deliveryInfos = deliveryInfos;
    }

    /**
     * Description:获取请求的地址
     */
    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Inventory/Deliver";
    }

    /**
     * Description:获取json请求参数
     */
    @Override
    public JSONObject getJsonParams() {
        JSONObject params = new JSONObject();
        JSONArray orders = new JSONArray();
        // Every put sits in one try block, so a JSONException stops the whole build. Token, remark
        // and orders are added only after every entry is built, so a failure inside the loop
        // returns an empty object.
        try {
            for (CXDeliveryInfo info : deliveryInfos) {
                JSONObject temp = new JSONObject();
                temp.put("productId", info.getInventory().getProduct().get_id());
                temp.put("count", info.getCount());
                // 地址和收货人
                JSONObject address = new JSONObject();
                address.put("name", info.getAddress().getName());
                address.put("phone", info.getAddress().getPhone());
                address.put("fullAddress", info.getAddress().getFullAddress());
                temp.put("address", address);
                // 详细参数
                JSONArray specifications = new JSONArray();
                for (CXSpecification spec : info.getSpecification()) {
                    JSONObject body = new JSONObject();
                    // Empty pattern ids and a zero quantity are left out. For example, pattern_1
                    // "a", pattern_2 "" and quantity 2 give {"pattern_1":"a","quantity":2}.
                    if (spec.getPattern_1().get_id().length() != 0)
                        body.put("pattern_1", spec.getPattern_1().get_id());
                    if (spec.getPattern_2().get_id().length() != 0)
                        body.put("pattern_2", spec.getPattern_2().get_id());
                    if (spec.getQuantity() != 0)
                        body.put("quantity", spec.getQuantity());
                    specifications.put(body);
                }
                // The specification key is added only when the info has at least one spec. A spec
                // whose fields were all skipped still contributes an empty object.
                if (specifications.length() != 0)
                    temp.put("specification", specifications);
                orders.put(temp);
            }
            params.put("token", App.getToken());
            params.put("remark", remark);
            params.put("orders", orders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Description:获取Query请求参数
     */
    @Override
    public HttpParams getQueryParams() {
        return null;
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
        return 1;
    }
}
