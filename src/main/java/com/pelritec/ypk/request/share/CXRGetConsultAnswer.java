/*
 * Queries the reply to one question by sending the current token and the given question id as
 * query parameters, and returns the response unparsed.
 */
package com.pelritec.ypk.request.share;

import android.support.annotation.NonNull;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;

import org.json.JSONObject;

/**
 * Description:获取常见问题回复
 */

public class CXRGetConsultAnswer extends CXRequestBase<JSONObject> {

    private String questionId;

    /**
     * @param questionId 问题ID
     */
    public CXRGetConsultAnswer(@NonNull String questionId) {
        // @NonNull is a lint hint only; nothing here rejects a null id at runtime.
        this.questionId = questionId;
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return " https://api.store.example/v2/Share/Consult/Answer";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams getParams = new HttpParams();
        // The token comes from App at call time rather than being stored, unlike questionId.
        getParams.putQueryParams("token", App.getToken());
        getParams.putQueryParams("questionId", questionId);
        return getParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }
}
