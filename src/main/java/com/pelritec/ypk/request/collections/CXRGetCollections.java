/*
 * Lists the products the user has collected, optionally paged, and maps the reply's "list" array
 * into CXProduct objects. The constructor chosen sets mLimit and mSkip. getQueryParams always
 * sends the token and adds the paging pair only when a limit was set. parseResultAsObject builds a
 * List<CXProduct> type and reads the array through the base class's mObjectMapper.
 */
package com.pelritec.ypk.request.collections;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CXRGetCollections extends CXRequestBase<List<CXProduct>> {

    /**
     * -1 marks an unpaged request, and mSkip has no effect unless a limit is also set.
     */
    private int mLimit = -1;
    private int mSkip = -1;

    public CXRGetCollections() {

    }

    public CXRGetCollections(@IntRange(from = 1) int limit, @IntRange(from = 0) int skip) {
        this.mLimit = limit;
        this.mSkip = skip;
    }

    /**
     * Fixes the page size at 15. For example, skip 45 requests the fourth page, items 46 to 60.
     */
    public CXRGetCollections(@IntRange(from = 0) int skip) {
        this(15, skip);
    }

    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Collection";
    }

    @Nullable
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());

        // With the no-argument constructor mLimit stays -1, so only the token is sent.
        if (mLimit != -1) {
            httpParams.putQueryParams("limit", this.mLimit);
            httpParams.putQueryParams("skip", this.mSkip);
        }

        return httpParams;
    }

    @Override
    public List<CXProduct> parseResultAsObject(JSONObject json) {
        List<CXProduct> collectionList = new ArrayList<>();
        JSONArray productArray = json.optJSONArray("list");
        // An absent or non-array "list" returns an empty list, so callers never receive null.
        if (productArray == null) {
            return collectionList;
        }

        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXProduct.class);
        try {
            collectionList = mObjectMapper.readValue(productArray.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("地址Json转换为List<CXProduct>失败!");
            e.printStackTrace();
        }

        return collectionList;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
