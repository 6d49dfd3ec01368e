/*
 * Sends the answers given in the evaluation by POST and returns the server's reply object
 * unchanged. The constructor stores the answer list. getJsonParams then puts the token and the
 * array built by getAnswers into the JSON parameters. No query parameters are sent.
 */
package com.pelritec.ypk.request.evaluation;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXAnswer;
import com.pelritec.ypk.kJFrame.http.HttpParams;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:获取答案
 */
public class CXRGetResult extends CXRequestBase<JSONObject> {

    private ArrayList<CXAnswer> mAnswers;

    /**
     * The list is stored by reference and read only when getJsonParams runs. It must be non-null,
     * and changes made to it after construction are still sent.
     */
    public CXRGetResult(ArrayList<CXAnswer> answers) {
        this.mAnswers = answers;
    }

    /**
     * Description:获取请求的地址
     */
    @Override
    public String getUrl() {
        return " https://api.shop-service.example/v2/Evaluate/Result";
    }

    /**
     * Description:获取json请求参数
     */
    @Override
    public JSONObject getJsonParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", App.getToken());
            params.put("results", getAnswers());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Description:获取Query请求参数
     */
    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    /**
     * Description:自定义返回的数据
     */
    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

    /**
     * Description:获取http请求方法
     * POST - 1
     * GET  - 0
     * DELETE - 3
     */
    @Override
    public int getMethod() {
        return 1;
    }

    /**
     * Turns each answer into an object of the form {"questionId": ..., "answers": [...]}, keeping
     * list order, and an empty list gives an empty array. If a put throws, that entry is still
     * appended with whatever fields were already set.
     */
    private JSONArray getAnswers(){
        JSONArray jsonArray = new JSONArray();
        for (CXAnswer temp : mAnswers){
            JSONObject obj = new JSONObject();
            try {
                obj.put("questionId",temp.getQuestionId());
                obj.put("answers",new JSONArray(temp.getResult()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(obj);
        }
        LogUtils.i(jsonArray.toString());
        return jsonArray;
    }
}
