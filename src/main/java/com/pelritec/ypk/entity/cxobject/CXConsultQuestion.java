/*
 * Holds one question of a consult category together with its answer text, identified by _id. All
 * three strings are read from JSON, ignoring unknown keys, and default to "".
 */
package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A question of a consult category with its answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXConsultQuestion extends CXObject {
    private String _id = "";
    private String question = "";
    private String answer = "";

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
