/*
 * Represents a product comment that can be built from JSON and also passed through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: productId,
 * text, score, images, user, then timestamp as epoch milliseconds. Changing the order or the type
 * in one method without the other corrupts every field after the change.
 */
package com.pelritec.ypk.entity.cxobject;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A product comment. Parcelable because the new comment is handed to PostImageTextManager through
 * the service intent; user stays null when the server sends none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXComment extends CXObject implements Parcelable {
    private String productId = "";
    private String text = "";
    private double score = 0;
    private List<String> images = new ArrayList<>();
    private CXUser user;
    private Date timestamp = new Date();

    public CXComment() {
    }

    protected CXComment(Parcel in) {
        productId = in.readString();
        text = in.readString();
        score = in.readDouble();
        // readStringList appends into the list the field initialiser already created, so images is
        // non-null here.
        in.readStringList(images);
        // The user travels as a Serializable, so CXUser must be Serializable for the parcel to be
        // written.
        user = (CXUser) in.readSerializable();
        // The Date is rebuilt from milliseconds. For example, 0 becomes the epoch instant.
        timestamp = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(text);
        dest.writeDouble(score);
        dest.writeStringList(images);
        dest.writeSerializable(user);
        // Needs a non-null timestamp, because getTime() is called on it directly.
        dest.writeLong(timestamp.getTime());
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild comments from a Parcel.
     */
    public static final Creator<CXComment> CREATOR = new Creator<CXComment>() {
        @Override
        public CXComment createFromParcel(Parcel in) {
            return new CXComment(in);
        }

        @Override
        public CXComment[] newArray(int size) {
            return new CXComment[size];
        }
    };

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public CXUser getUser() {
        return user;
    }

    public void setUser(CXUser user) {
        this.user = user;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
