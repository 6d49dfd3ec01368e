package com.pelritec.ypk.request;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelritec.ypk.kJFrame.http.HttpParams;

import org.json.JSONObject;

/**
 * 所有请求的基类, 由 CXRM 执行
 */
public abstract class CXRequestBase<T> {

    protected ObjectMapper mObjectMapper =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public CXRequestBase() {
    }

    public abstract String getUrl();

    /**
     * @return 0 GET, 1 POST, 2 PUT, 3 DELETE
     */
    public abstract int getMethod();

    /**
     * POST 和 PUT 的 JSON 请求体
     */
    @Nullable
    public abstract JSONObject getJsonParams();

    /**
     * GET 和 DELETE 的 query 参数
     */
    @Nullable
    public abstract HttpParams getQueryParams();

    /**
     * @param jsonDataObject 服务器返回的 data, 不为 null
     */
    public abstract T parseResultAsObject(JSONObject jsonDataObject);
}
