/*
 * Holds a withdrawal channel read from JSON, ignoring unknown fields. mode selects between a bank
 * card and Alipay, and for cards bank packs two parts into one string. isDeleted is used both as
 * the JSON flag and as the checked state in the list's edit mode.
 */
package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A withdrawal channel. mode 0 is a bank card, whose bank is "bank name|region and subbranch";
 * mode 1 is Alipay. isDeleted also marks the channel as checked in the list's edit mode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXWithdrawChannel extends CXObject {
    private String _id = "";
    private String user = "";
    private String name = "";
    private String account = "";
    private String avatar = "";
    /**
     * For a card, splitting on '|' gives the bank name and then the region and subbranch. Example:
     * "A Bank|B City subbranch" gives two parts.
     */
    private String bank = "";
    private int mode = 0;
    /**
     * The same flag serves both as the deletion state and as the edit-mode selection, so setting
     * it while editing changes the value this object holds.
     */
    private boolean isDeleted = false;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
