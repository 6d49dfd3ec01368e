/*
 * Fetches the user's withdraw channels, optionally one page at a time, and turns the reply's
 * "list" array into CXWithdrawChannel objects. The constructor chosen decides paging.
 * getQueryParams adds limit and skip only for a paged request. parseResultAsObject maps the array
 * through the base class's mObjectMapper.
 */
package com.pelritec.ypk.request.balance;

import android.support.annotation.IntRange;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXWithdrawChannel;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CXRGetWithdrawChannel extends CXRequestBase<List<CXWithdrawChannel>> {

    /**
     * -1 is the unpaged marker that getQueryParams tests, and mSkip is only ever sent together
     * with a limit.
     */
    private int mLimit = -1;
    private int mSkip = -1;

    public CXRGetWithdrawChannel() {

    }

    public CXRGetWithdrawChannel(@IntRange(from = 1) int limit, @IntRange(from = 0) int skip) {
        this.mLimit = limit;
        this.mSkip = skip;
    }

    /**
     * Page size is fixed at 15, so skip 30 asks for the third page, entries 31 to 45.
     */
    public CXRGetWithdrawChannel(@IntRange(from = 0) int skip) {
        this(15, skip);
    }

    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Balance/Withdraw/Channel";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());

        // The no-argument constructor leaves mLimit at -1, so that request carries only the token.
        if (mLimit != -1) {
            httpParams.putQueryParams("limit", this.mLimit);
            httpParams.putQueryParams("skip", this.mSkip);
        }

        return httpParams;
    }

    @Override
    public List<CXWithdrawChannel> parseResultAsObject(JSONObject json) {
        List<CXWithdrawChannel> channelList = new ArrayList<>();
        JSONArray list = json.optJSONArray("list");
        // When "list" is absent or is not an array, the result is an empty list, never null.
        if (list == null) {
            return channelList;
        }

        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXWithdrawChannel.class);
        try {
            channelList = mObjectMapper.readValue(list.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("地址Json转换为List<CXWithdrawChannel>失败!");
            e.printStackTrace();
        }

        return channelList;
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
