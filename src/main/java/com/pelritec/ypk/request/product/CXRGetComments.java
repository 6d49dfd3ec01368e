/*
 * Fetches a page of comments for a product filtered by a type code, sending product id, type and
 * paging as query parameters. The reply's "list" array is mapped into CXComment objects. Both
 * public constructors set a limit, 15 when only skip is given, so every instance sends limit and
 * skip.
 */
package com.pelritec.ypk.request.product;

import android.support.annotation.IntRange;

import com.pelritec.ypk.entity.cxobject.CXComment;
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
 * 获取产品评论
 */

public class CXRGetComments extends CXRequestBase<List<CXComment>>{

    private String productId;
    /**
     * -1 marks paging as unset, and getQueryParams checks only mLimit, so skip is sent exactly
     * when a limit was set.
     */
    private int type, mLimit = -1, mSkip = -1;

    /**
     * Private, so every instance is built through a constructor that sets paging.
     */
    private CXRGetComments(String productId, int type) {
        this.productId = productId;
        this.type = type;
    }

    public CXRGetComments(String productId, int type, @IntRange(from = 0) int skip) {
        // For example, skip 30 gives a query of limit=15&skip=30.
        this(productId, type, 15, skip);
    }

    public CXRGetComments(String productId, int type, @IntRange(from = 1) int limit, @IntRange(from = 0) int skip) {
        this(productId, type);
        mLimit = limit;
        mSkip = skip;
    }

    @Override
    public String getUrl() {
        return " http://api.shop.example/v2/Product/Comment";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("productId", productId);
        params.putQueryParams("type", type);

        if (mLimit != -1) {
            params.putQueryParams("limit", mLimit);
            params.putQueryParams("skip", mSkip);
        }

        return params;
    }

    @Override
    public List<CXComment> parseResultAsObject(JSONObject object) {
        JSONArray commentArray = object.optJSONArray("list");
        // This empty list is what gets returned when Jackson cannot read the array.
        List<CXComment> cxCommentList = new ArrayList<>();

        JavaType cxCommentDetailJType = mObjectMapper.getTypeFactory().
                constructParametricType(List.class, CXComment.class);
        try {
            cxCommentList = mObjectMapper.readValue(commentArray.toString(), cxCommentDetailJType);
        } catch (IOException e) {
            LogUtils.i("地址转换为List<CXComment>失败!" + e.toString());
            e.printStackTrace();
        }

        return cxCommentList;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
