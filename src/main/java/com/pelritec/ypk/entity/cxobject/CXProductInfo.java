/*
 * Holds a product's comment summary, read from JSON or passed through a Parcel. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them: commentScore,
 * commentCount, score. getScore returns score when it is positive and falls back to commentScore
 * otherwise.
 */
package com.pelritec.ypk.entity.cxobject;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Comment summary of a product. commentScore is the average score shown in the headers; the
 * reply to a new comment may carry it as score instead, so getScore falls back to commentScore.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXProductInfo extends CXObject implements Parcelable {
    private float commentScore = 0f;
    private int commentCount = 0;
    /**
     * 0 means the reply did not carry a score, which triggers the fallback in getScore.
     */
    private float score = 0f;

    public CXProductInfo() {
    }

    /**
     * Must stay in step with writeToParcel, because a Parcel keeps no field names.
     */
    protected CXProductInfo(Parcel in) {
        commentScore = in.readFloat();
        commentCount = in.readInt();
        score = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(commentScore);
        dest.writeInt(commentCount);
        dest.writeFloat(score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CXProductInfo> CREATOR = new Creator<CXProductInfo>() {
        @Override
        public CXProductInfo createFromParcel(Parcel in) {
            return new CXProductInfo(in);
        }

        @Override
        public CXProductInfo[] newArray(int size) {
            return new CXProductInfo[size];
        }
    };

    public float getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(float commentScore) {
        this.commentScore = commentScore;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public float getScore() {
        // For example, score 0 with commentScore 4.5 returns 4.5, and score 3.0 returns 3.0. A
        // negative score also falls back to commentScore.
        return score > 0 ? score : commentScore;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
