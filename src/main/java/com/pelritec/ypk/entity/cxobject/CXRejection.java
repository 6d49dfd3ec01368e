package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A return application of an order; message is the reply to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXRejection extends CXObject {
    private String message = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
