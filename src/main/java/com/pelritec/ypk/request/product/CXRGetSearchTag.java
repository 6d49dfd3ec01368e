/*
 * Fetches search keyword tags by sending the session token as a query parameter, then maps the
 * reply's "list" array into CXSearchTag objects with the shared Jackson mapper.
 */
package com.pelritec.ypk.request.product;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXSearchTag;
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
 * 获取搜索商品的关键词
 */

public class CXRGetSearchTag extends CXRequestBase<List<CXSearchTag>>{

    @Override
    public String getUrl() {
        return " https://api.shop.example/v2/Product/Search/Tag";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("token", App.getToken());
        return params;
    }

    @Override
    public List<CXSearchTag> parseResultAsObject(JSONObject object) {
        JSONArray tagArray = object.optJSONArray("list");
        List<CXSearchTag> cxSearchTagList = new ArrayList<>();
        // A missing "list" returns the empty list at once. A later mapping failure also ends with
        // an empty list, because this initial value is kept.
        if (tagArray == null) return cxSearchTagList;

        // The parametric type gives Jackson the element class, so it builds CXSearchTag instances
        // rather than plain maps.
        JavaType cxSearchTagDetailJType = mObjectMapper.getTypeFactory().
                constructParametricType(List.class, CXSearchTag.class);
        try {
            cxSearchTagList = mObjectMapper.readValue(tagArray.toString(), cxSearchTagDetailJType);
        } catch (IOException e) {
            LogUtils.i("热门Json转换为List<CXSearchTag>失败!");
            e.printStackTrace();
        }

        return cxSearchTagList;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
