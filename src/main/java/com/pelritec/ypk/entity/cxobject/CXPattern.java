package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One value of a product dimension, e.g. type "颜色" with name "红色". An absent dimension is a
 * pattern with empty strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXPattern extends CXObject implements Cloneable {
    private String _id = "";
    private String type = "";
    private String name = "";

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
