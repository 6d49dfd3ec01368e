/*
 * Describes one question by id, type code, text, option list and a list of option positions marked
 * subjective. The full constructor keeps options only for types other than TYPE_FILL_IN_BLANK, and
 * keeps positions only for the two mixed types, so the unused lists stay null.
 */
package com.pelritec.ypk.entity.local;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionToShow implements Serializable {
    /**
     * Type codes the full constructor checks to decide which lists to keep.
     */
    public static final int TYPE_RADIO_BOX = 0;
    public static final int TYPE_CHECK_BOX = 1;
    public static final int TYPE_FILL_IN_BLANK = 2;
    public static final int TYPE_MIX_R_AND_F = 3;
    public static final int TYPE_MIX_C_AND_F = 4;

    private int id = -1;
    private int type = -1;
    private String content;
    private ArrayList<String> options;
    private ArrayList<Integer> subjectiveOptionPositions;

    //default
    public QuestionToShow(int id) {
        // Only id and type are set; content, options and positions remain null, so readers must
        // check them.
        this.id = id;
        setType(TYPE_RADIO_BOX);
    }

    /**
     * Arguments the type does not use are dropped: type 2 keeps the content only, type 0 keeps the
     * options but not the positions, and types 3 and 4 keep both. An unrecognised type still keeps
     * the options.
     */
    public QuestionToShow(int id, int type, @NonNull String content,
                          ArrayList<String> options, ArrayList<Integer> subjectiveOptionPositions) {
        this.id = id;
        setType(type);
        setContent(content);
        if (this.type != TYPE_FILL_IN_BLANK) {
            //存在选项
            setOptions(options);
            if (this.type == TYPE_MIX_R_AND_F || this.type == TYPE_MIX_C_AND_F) {
                setSubjectiveOptionPositions(subjectiveOptionPositions);
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public ArrayList<Integer> getSubjectiveOptionPositions() {
        return subjectiveOptionPositions;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setSubjectiveOptionPositions(ArrayList<Integer> subjectiveOptionPositions) {
        this.subjectiveOptionPositions = subjectiveOptionPositions;
    }
}
