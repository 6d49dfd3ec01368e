/*
 * Holds one tracking step as two strings: the status text and the time exactly as sent, unparsed.
 * Both are "" when the JSON omits them.
 */
package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One step of an express tracking timeline.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXDeliveryItem extends CXObject {
    private String status = "";
    private String time = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
