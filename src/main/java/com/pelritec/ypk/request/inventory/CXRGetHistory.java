/*
 * Fetches the inventory history records of one product with GET and maps the reply's "list" array
 * to CXInventoryHistory objects. The constructors choose between an unpaged query and a paged one.
 * getQueryParams always sends the token and product id, and adds limit and skip only when paging
 * was set. A missing list or a mapping failure yields an empty list.
 */
package com.pelritec.ypk.request.inventory;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXInventoryHistory;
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
 * Description:根据productId查询库存的出仓记录
 */
public class CXRGetHistory extends CXRequestBase<List<CXInventoryHistory>> {
    private String productId;
    /**
     * The value -1 marks paging as off; only the one-argument constructor leaves both fields at
     * this value.
     */
    private int mLimit = -1, mSkip = -1;

    public CXRGetHistory(@NonNull String productId) {
        this.productId = productId;
    }

    public CXRGetHistory(@NonNull String productId, @IntRange(from = 0) int skip) {
        // Uses a fixed page size of 15, so (id, 30) sends limit=15 and skip=30.
        this(productId, 15, skip);
    }

    public CXRGetHistory(@NonNull String productId, @IntRange(from = 1) int limit, @IntRange(from = 0) int skip) {
        this.productId = productId;
        this.mLimit = limit;
        this.mSkip = skip;
    }

    /**
     * Description:获取请求的地址
     */
    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Inventory/History";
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
        qParams.putQueryParams("productId", productId);
        // Only mLimit is tested because every paged constructor sets both fields together.
        if (mLimit != -1) {
            qParams.putQueryParams("limit", mLimit);
            qParams.putQueryParams("skip",mSkip);
        }
        return qParams;
    }

    /**
     * Description:自定义返回的数据
     */
    @Override
    public List<CXInventoryHistory> parseResultAsObject(JSONObject jsonObject) {
        // 1.若返回值不包含任何对象，则自定义返回的数据
        JSONArray zList = jsonObject.optJSONArray("list");
        List<CXInventoryHistory> historyList = new ArrayList<>();
        if (zList == null) return historyList;
        // 2. 定生成list对象
        JavaType javaType = mObjectMapper.getTypeFactory()
                .constructParametricType(List.class, CXInventoryHistory.class);
        try {
            // Reading the array text with a List<CXInventoryHistory> type gives typed elements. On
            // failure, the empty list made above is returned.
            historyList = mObjectMapper.readValue(zList.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<CXInventoryHistory>失败!");
            e.printStackTrace();
        }
        // 3. 返回集合
        return historyList;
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
