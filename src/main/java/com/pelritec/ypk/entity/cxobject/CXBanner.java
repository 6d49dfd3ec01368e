package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A home page banner: the image url, the page it links to, and whether it is hidden.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXBanner extends CXObject {
    private String avatar = "";
    private String link = "";
    private boolean hide = false;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
