/*
 * Holds a key/value pair read from JSON, ignoring unknown fields. An absent key or value leaves ""
 * rather than null.
 */
package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A key/value line of a product's info or services.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXInfo extends CXObject {
    private String key = "";
    private String value = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
