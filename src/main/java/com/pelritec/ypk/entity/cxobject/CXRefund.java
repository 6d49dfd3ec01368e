package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A refund application of an order; message is the reply to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXRefund extends CXObject {
    private String message = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
