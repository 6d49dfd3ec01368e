/*
 * Requests one page of return and exchange orders and maps the reply's "list" array to CXOrder
 * objects. It works like the general order list request but has no type filter. The constructors
 * set page size and offset, getQueryParams sends them with the App token, and parseResultAsObject
 * converts the array.
 */
package com.pelritec.ypk.request.order;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXOrder;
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
 * 获取退货换货订单的请求
 * 成功获取数据时将传递包含有CXOrder的List
 */
public class CXRGetWithdrawOrders extends CXRequestBase<List<CXOrder>> {
    /**
     * Both stay -1 with the no-argument constructor and are then sent as -1.
     */
    private int mLimit = -1;
    private int mSkip = -1;

    public CXRGetWithdrawOrders() {
        super();
    }


    /**
     * @param limit 请求的项数
     * @param skip  订单起始项
     */
    public CXRGetWithdrawOrders(@IntRange(from = 1) int limit, @IntRange(from = 0) int skip) {
        super();
        mLimit = limit;
        mSkip = skip;
    }

    /**
     * @param skip 订单起始项，查询项数为15项
     */
    public CXRGetWithdrawOrders(@IntRange(from = 0) int skip) {
        // Fixes the page size at 15, so new CXRGetWithdrawOrders(20) sends limit 15 and skip 20.
        this(15, skip);
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/Order/Withdraw";
    }

    @Override
    @Nullable
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams getParams = new HttpParams();
        getParams.putQueryParams("token", App.getToken());

        getParams.putQueryParams("limit", mLimit);
        getParams.putQueryParams("skip", mSkip);
        return getParams;
    }

    @Override
    public List<CXOrder> parseResultAsObject(JSONObject jsonObject) {
        JSONArray orderArray = jsonObject.optJSONArray("list");
        // Starting from an empty list means a missing "list" key or a failed Jackson conversion
        // yields an empty list, not null.
        List<CXOrder> result = new ArrayList<>();

        if (orderArray == null) {
            return result;
        }

        // The parametric type tells Jackson to build CXOrder elements rather than untyped maps.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXOrder.class);
        try {
            result = mObjectMapper.readValue(orderArray.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("退货换货订单Json转换为List<CXOrder>失败!");
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int getMethod() {
        return 0;
    }

}
