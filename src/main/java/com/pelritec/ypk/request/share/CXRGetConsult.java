/*
 * Sends a query with the current token and maps the response's "list" array into CXConsultCategory
 * objects, returning an empty list when the array is absent or mapping fails.
 */
package com.pelritec.ypk.request.share;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXConsultCategory;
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
 * Description:拉取常见问题列表
 */

public class CXRGetConsult extends CXRequestBase<List<CXConsultCategory>> {

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Share/Consult";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams getParams = new HttpParams();
        // App.getToken() is read each time this method runs, so a token changed after construction
        // is picked up.
        getParams.putQueryParams("token", App.getToken());
        return getParams;
    }

    @Override
    public List<CXConsultCategory> parseResultAsObject(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        List<CXConsultCategory> result = new ArrayList<>();
        // The early exit returns the empty list, the same result CXRGetBanners gives for a missing
        // array.
        if (jsonArray == null) return result;
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXConsultCategory.class);
        try {
            result = mObjectMapper.readValue(jsonArray.toString(), javaType);
        } catch (IOException e) {
            // The failure is only logged, and the empty list set above is returned.
            LogUtils.i("地址Json转换为List<CXConsultCategory>失败!");
            e.printStackTrace();
        }
        return result;
    }
}
