/*
 * Fetches the banner list with no parameters and converts the response's "list" array into
 * CXBanner objects through the inherited Jackson mapper.
 */
package com.pelritec.ypk.request.share;

import com.pelritec.ypk.entity.cxobject.CXBanner;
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
 * Description:Banner列表查询
 */

public class CXRGetBanners extends CXRequestBase<List<CXBanner>> {

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Share/Banner";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public List<CXBanner> parseResultAsObject(JSONObject jsonObject) {
        // optJSONArray gives null when "list" is missing or is not an array; result then stays the
        // empty list.
        JSONArray bannerArray = jsonObject.optJSONArray("list");
        List<CXBanner> result = new ArrayList<>();
        if (bannerArray != null) {
            // A parametric List<CXBanner> type is needed because a plain List.class would make
            // Jackson produce maps instead of CXBanner objects.
            JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXBanner.class);
            try {
                result = mObjectMapper.readValue(bannerArray.toString(), javaType);
            } catch (IOException e) {
                // On a mapping error result keeps its empty list, so callers get an empty list on
                // this path, not null.
                LogUtils.i("Json转换为List<CXBanner>失败!");
                e.printStackTrace();
            }
        }
        return result;
    }
}
