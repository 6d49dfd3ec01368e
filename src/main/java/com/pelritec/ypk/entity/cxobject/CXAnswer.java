package com.pelritec.ypk.entity.cxobject;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of the evaluation, built on the client: the question id and the chosen option texts
 * or the typed text.
 */
public class CXAnswer extends CXObject {
    private String questionId = "";
    private List<String> result = new ArrayList<>();

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<String> getResult() {
        return result;
    }

    public void setResult(List<String> result) {
        this.result = result;
    }
}
