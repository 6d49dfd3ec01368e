/*
 * Builds the GET request that fetches evaluation questions and turns the reply into a list of
 * CXQuestion. The query carries only the session token, and no JSON parameters are supplied.
 * parseResultAsObject maps the reply's "list" array to typed objects with the inherited
 * mObjectMapper.
 */
package com.pelritec.ypk.request.evaluation;

import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXQuestion;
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
 * Description:获取问题——请求参数
 */
public class CXRGetQuestion extends CXRequestBase<List<CXQuestion>> {
    /**
     * Description:获取请求的地址
     */
    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Evaluate";
    }

    /**
     * Description:获取json请求参数
     */
    @Nullable
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    /**
     * Description:获取Query请求参数
     */
    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("token", App.getToken());
        return params;
    }

    /**
     * Description:自定义返回的数据
     */
    @Override
    public List<CXQuestion> parseResultAsObject(JSONObject jsonObject) {
        // 1.若返回值不包含任何对象，则自定义返回的数据
        JSONArray zList = jsonObject.optJSONArray("list");
        List<CXQuestion> questionList = new ArrayList<>();
        // A reply without a "list" array yields an empty list rather than null, so callers can
        // iterate the result directly.
        if (zList == null) return questionList;
        // 2. 定生成list对象
        JavaType javaType = mObjectMapper.getTypeFactory()
                .constructParametricType(List.class, CXQuestion.class);
        try {
            // The array is turned back into text and read with a List<CXQuestion> type, so Jackson
            // builds typed elements instead of maps. If mapping fails, the empty list created
            // above is returned.
            questionList = mObjectMapper.readValue(zList.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("问题Json转换为List<CXQuestion>失败!");
            e.printStackTrace();
        }
        // 3. 返回集合
        return questionList;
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
