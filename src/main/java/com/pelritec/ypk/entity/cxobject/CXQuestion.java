package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * An evaluation question. index is its position in the list; type is one of the
 * QuestionToShow types (0 single, 1 multi, 2 fill-in, 3 single + text, 4 multi + text).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXQuestion extends CXObject {
    private String _id = "";
    private int index = 0;
    private int type = 0;
    private String title = "";
    private List<String> options = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
