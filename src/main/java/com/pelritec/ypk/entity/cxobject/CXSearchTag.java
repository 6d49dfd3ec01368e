/*
 * Holds a hot search word read from JSON. Its only field is the name, which is "" when absent.
 */
package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A hot search word.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXSearchTag extends CXObject {
    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
