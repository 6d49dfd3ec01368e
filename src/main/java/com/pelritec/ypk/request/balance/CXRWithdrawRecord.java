/*
 * Fetches past withdrawals as CXWithdraw objects, with optional paging. It shares its URL with
 * CXRAddWithdraw, but it sends the token as a query parameter and uses method code 0. The
 * constructor chosen fixes mLimit and mSkip. getQueryParams sends them only when a limit was
 * given, and parseResultAsObject converts the reply's "list" array with the base class's
 * mObjectMapper.
 */
package com.pelritec.ypk.request.balance;

import android.support.annotation.IntRange;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXWithdraw;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CXRWithdrawRecord extends CXRequestBase<List<CXWithdraw>> {

    /**
     * A limit of -1 means no paging, and the skip value is never sent without a limit.
     */
    private int mLimit = -1;
    private int mSkip = -1;

    public CXRWithdrawRecord() {

    }

    public CXRWithdrawRecord(@IntRange(from = 1) int limit, @IntRange(from = 0) int skip) {
        this.mLimit = limit;
        this.mSkip = skip;
    }

    /**
     * Uses a page size of 15. For example, skip 15 requests the second page, records 16 to 30.
     */
    public CXRWithdrawRecord(@IntRange(from = 0) int skip) {
        this(15, skip);
    }

    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Balance/Withdraw";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());

        // The no-argument constructor leaves mLimit at -1, so the request sends only the token.
        if (mLimit != -1) {
            httpParams.putQueryParams("limit", this.mLimit);
            httpParams.putQueryParams("skip", this.mSkip);
        }

        return httpParams;
    }

    @Override
    public List<CXWithdraw> parseResultAsObject(JSONObject json) {
        List<CXWithdraw> withdrawList = new ArrayList<>();
        JSONArray list = json.optJSONArray("list");
        // A missing or non-array "list" gives an empty list instead of null.
        if (list == null) {
            return withdrawList;
        }

        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXWithdraw.class);
        try {
            withdrawList = mObjectMapper.readValue(list.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("地址Json转换为List<CXWithdraw>失败!");
            e.printStackTrace();
        }

        return withdrawList;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
