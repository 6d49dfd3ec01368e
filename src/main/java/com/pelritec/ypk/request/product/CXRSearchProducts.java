/*
 * Searches products by a text pattern with optional paging, sending regex, limit and skip as query
 * parameters. The reply's "list" is mapped into CXProduct objects after renaming "productId" to
 * "_id", as the product list request does. Unlike that request, a mapping failure here ends in an
 * empty list rather than an exception.
 */
package com.pelritec.ypk.request.product;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品
 */

public class CXRSearchProducts extends CXRequestBase<List<CXProduct>> {

    /**
     * An empty pattern leaves out the regex parameter, so only paging, if any, is sent. It must
     * not be null, because getQueryParams calls length() on it.
     */
    private String regex = "";
    private int mLimit = -1, mSkip = -1;

    /**
     * Without paging, both limits stay -1 and neither limit nor skip is sent.
     */
    public CXRSearchProducts(String regex) {
        this.regex = regex;
    }

    public CXRSearchProducts(String regex, @IntRange(from = 1) int limit, @IntRange(from = 0) int skip){
        this.regex = regex;
        mLimit = limit;
        mSkip = skip;
    }

    public CXRSearchProducts(String regex, @IntRange(from = 0) int skip){
        // Default page size is 15; for example, skip 15 sends limit=15&skip=15.
        this(regex, 15, skip);
    }

    @Override
    public String getUrl() {
        return " http://api.shop.example/v2/Product/Search";
    }

    @Nullable
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();

        if (regex.length() != 0) {
            httpParams.putQueryParams("regex", regex);
        }

        if (mLimit != -1){
            httpParams.putQueryParams("limit", mLimit);
            httpParams.putQueryParams("skip", mSkip);
        }

        return httpParams;
    }

    @Override
    public List<CXProduct> parseResultAsObject(JSONObject object) {
        String objectJson = object.toString();
        try {
            // Every "productId" substring in the serialized text becomes "_id", and the original
            // object is kept if re-parsing fails.
            objectJson = objectJson.replace("productId", "_id");
            object = new JSONObject(objectJson);
        } catch (JSONException e) {
            LogUtils.i("替换List<CXProduct>的productId失败!");
            e.printStackTrace();
        }

        JSONArray productArray = object.optJSONArray("list");
        if (productArray == null)   return new ArrayList<>();

        // This list is kept as the result if Jackson fails, so a reply that cannot be mapped gives
        // an empty list.
        List<CXProduct> productList = new ArrayList<>();
        JavaType cxProductListJType = mObjectMapper.getTypeFactory().
                constructParametricType(List.class, CXProduct.class);
        try {
            productList = mObjectMapper.readValue(productArray.toString(), cxProductListJType);
        } catch (IOException e) {
            LogUtils.i("地址Json转换为List<CXProduct>失败!");
            e.printStackTrace();
        }

        return productList;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
