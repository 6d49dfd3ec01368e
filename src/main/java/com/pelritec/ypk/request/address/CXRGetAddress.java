/*
 * Builds the request that lists the user's addresses, optionally paged, and turns the returned
 * data into a list of CXAddress. The query always carries the session token and adds limit and
 * skip only when paging was chosen in the constructor. parseResultAsObject reads the array under
 * "list" with the inherited Jackson mapper.
 */
package com.pelritec.ypk.request.address;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CXRGetAddress extends CXRequestBase<List<CXAddress>> {

    /**
     * -1 in both fields marks the unpaged request built by the no-argument constructor.
     */
    private int mLimit = -1;    //加载更多的长度
    private int mSkip  = -1;    //加载更多的位置

    //不分页
    public CXRGetAddress() {}

    //重载构造函数
    public CXRGetAddress(@IntRange(from = 1) int limit,
                         @IntRange(from = 0) int skip) {
        mLimit = limit;
        mSkip = skip;
    }

    //每次加载15个
    public CXRGetAddress(@IntRange(from = 0) int skip) {
        // Example: new CXRGetAddress(30) asks for limit 15 and skip 30, which is the third page of
        // 15.
        this(15, skip);
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Address";
    }

    @Override
    public int getMethod() {
        return 0;   // GET
    }

    @Nullable
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {

        final HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());
        // Only mLimit is checked. The paged constructors set both fields together, so skip is sent
        // whenever limit is.
        if (mLimit != -1) {
            httpParams.putQueryParams("limit", mLimit);
            httpParams.putQueryParams("skip", mSkip);
        }
        return httpParams;
    }

    @Override
    public List<CXAddress> parseResultAsObject(JSONObject jsonDataObject) {

        final JSONArray array = jsonDataObject.optJSONArray("list");
        List<CXAddress> addressList = new ArrayList<>();
        // A response without a "list" array yields an empty list rather than null.
        if (array == null) {
            return addressList;
        }

        // The parametric type List<CXAddress> is needed because a plain List.class would make
        // Jackson build maps instead of CXAddress objects.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXAddress.class);
        try {
            addressList = mObjectMapper.readValue(array.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("地址Json转换为List<CXAddress>失败!");
            e.printStackTrace();
            // Rethrowing makes a list that cannot be mapped fail the request instead of returning
            // an empty result.
            throw new RuntimeException(e);
        }

        return addressList;
    }
}
