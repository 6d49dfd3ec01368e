/*
 * Requests one page of the order list and turns the reply's "list" array into CXOrder objects. The
 * constructors fix the page size, offset and optional order type, getQueryParams sends them with
 * the App token, and parseResultAsObject maps the reply. Fields left at -1 are values the caller
 * did not set.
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
 * 获取某一订单列表的请求
 * 成功获取数据时将传递包含有CXOrder的List
 */
public class CXRGetOrders extends CXRequestBase<List<CXOrder>>{
    private int mLimit = -1;
    private int mSkip = -1;
    /**
     * -1 means no type filter, and getQueryParams then leaves the type parameter out.
     */
    private int mType = -1;

    public CXRGetOrders() {
        super();
    }

    /**
     *
     * @param skip 订单起始项，查询项数为15项
     */
    public CXRGetOrders(@IntRange(from = 0) int skip) {
        super();
        mSkip = skip;
        // Page size is fixed at 15 here and mType stays -1, so new CXRGetOrders(30) sends limit
        // 15, skip 30 and no type.
        mLimit = 15;
    }

    /**
     *
     * @param limit 请求的项数
     * @param skip 订单起始项
     * @param type 订单查询类型，取值1到3
     */
    public CXRGetOrders(@IntRange(from = 1) int limit, @IntRange(from = 0) int skip,
                        @IntRange(from = 1, to = 3) int type) {
        super();
        mLimit = limit;
        mSkip = skip;
        mType = type;
    }

    /**
     *
     * @param skip 订单起始项，查询项数为15项
     * @param type 订单查询类型，取值1到3
     */
    public CXRGetOrders(@IntRange(from = 0) int skip, @IntRange(from = 1, to = 3) int type) {
        // Same 15-item page as the one-argument constructor but with a type filter: new
        // CXRGetOrders(30, 2) sends limit 15, skip 30 and type 2.
        this(15, skip, type);
    }

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/Order";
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

        // limit and skip are always put, so with the no-argument constructor both go out as -1.
        getParams.putQueryParams("limit", mLimit);
        getParams.putQueryParams("skip", mSkip);
        if (-1 != mType) {
            getParams.putQueryParams("type", mType);
        }
        return getParams;
    }

    @Override
    public List<CXOrder> parseResultAsObject(JSONObject jsonObject) {
        JSONArray orderArray = jsonObject.optJSONArray("list");
        // Creating the empty list first means a missing "list" key or a failed conversion still
        // returns an empty list rather than null.
        List<CXOrder> result = new ArrayList<>();

        if (orderArray == null) {
            return result;
        }

        // Jackson needs the full List<CXOrder> type at runtime to build CXOrder elements instead
        // of untyped maps.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXOrder.class);
        try {
            result = mObjectMapper.readValue(orderArray.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("订单Json转换为List<CXOrder>失败!");
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
