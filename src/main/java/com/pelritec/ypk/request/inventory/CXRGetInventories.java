/*
 * Fetches inventory with GET and maps the reply's "list" array to CXInventory objects, optionally
 * narrowed to one product. The constructors pick either paging (limit and skip) or a product id.
 * The product id is never sent to the server, so the narrowing happens in parseResultAsObject
 * after the whole list is parsed. Parse failures and missing lists give an empty list.
 */
package com.pelritec.ypk.request.inventory;

import android.support.annotation.IntRange;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:获取多个产品的库存  或  根据productId获取指定库存
 */
public class CXRGetInventories extends CXRequestBase<List<CXInventory>> {
    private int mLimit = -1;
    private int mSkip = -1;
    /**
     * An empty value means no filter, while a non-empty value makes parseResultAsObject keep at
     * most the one matching item. It must not be null, since its length is read.
     */
    private String productId = "";

    public CXRGetInventories() {
    }

    public CXRGetInventories(String productId) {
        this.productId = productId;
    }

    public CXRGetInventories(@IntRange(from = 0) int skip) {
        // Default page size of 15; for example, skip 30 sends limit=15 and skip=30.
        this(15, skip);
    }

    public CXRGetInventories(@IntRange(from = 1) int limit, @IntRange(from = 0) int skip) {
        this.mLimit = limit;
        this.mSkip = skip;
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
        HttpParams qParams = new HttpParams();
        qParams.putQueryParams("token", App.getToken());
        // Limit and skip are sent together only in paging mode. The product-id constructor leaves
        // mLimit at -1, so that request carries the token alone.
        if (mLimit != -1) {
            qParams.putQueryParams("limit", mLimit);
            qParams.putQueryParams("skip", mSkip);
        }
        return qParams;
    }

    /**
     * Description:自定义返回的数据
     */
    @Override
    public List<CXInventory> parseResultAsObject(JSONObject jsonObject) {
        // 1.若返回值不包含任何对象，则自定义返回的数据
        JSONArray zList = jsonObject.optJSONArray("list");
        List<CXInventory> inventoryList = new ArrayList<>();
        if (zList == null) return inventoryList;
        // 2. 生成list集合
        JavaType javaType = mObjectMapper.getTypeFactory()
                .constructParametricType(List.class, CXInventory.class);
        try {
            inventoryList = mObjectMapper.readValue(zList.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<CXInventory>失败!");
            e.printStackTrace();
        }
        // 访问该方法前数据被重新赋值，则说明需要获取的是某个特定的库存
        if (productId.length() != 0) {
            for (CXInventory temp : inventoryList) {
                // 找到该数据，则清空数组并添加此数据
                if (temp.getProduct() != null && temp.getProduct().get_id().equals(productId)) {
                    inventoryList.clear();
                    inventoryList.add(temp);
                    // This return must follow the clear and add, because going on iterating a
                    // modified ArrayList can throw ConcurrentModificationException.
                    return inventoryList;
                }
            }
            // 未找到该数据，则该产品没有库存
            inventoryList.clear();
        }
        // 3. 返回集合
        return inventoryList;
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
