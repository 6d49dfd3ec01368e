/*
 * Maps a receiver address from JSON, ignoring unknown fields. Every string defaults to "".
 * Identity is the _id alone, and clone gives a field-by-field copy.
 */
package com.pelritec.ypk.entity.cxobject;

import com.pelritec.ypk.utils.LogUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A receiver address. fullAddress is stored as "province city district detail"; the codes are the
 * region codes of the three parts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXAddress extends CXObject implements Cloneable {
    /**
     * Defaults to "", so two new addresses that have not been saved yet compare equal and share a
     * hash code.
     */
    private String _id = "";
    private String userId = "";
    private String name = "";
    private String phone = "";
    private String fullAddress = "";
    private String pCode = "";
    private String cCode = "";
    private String dCode = "";
    private boolean isDeleted = false;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getpCode() {
        return pCode;
    }

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }

    public String getcCode() {
        return cCode;
    }

    public void setcCode(String cCode) {
        this.cCode = cCode;
    }

    public String getdCode() {
        return dCode;
    }

    public void setdCode(String dCode) {
        this.dCode = dCode;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Equality rests only on _id, so copies that went through a Bundle still match in list
     * remove/indexOf.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CXAddress && ((CXAddress) o)._id.equals(this._id);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so addresses behave consistently as
        // HashMap or HashSet keys.
        return _id.hashCode();
    }

    @Override
    public Object clone() {
        CXAddress address = null;
        try {
            // Object.clone copies each field. All fields are Strings or a boolean, so the copy can
            // be edited through its setters without touching the original.
            address = (CXAddress) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            LogUtils.d("Clone_Fail", getClass().getCanonicalName());
        }
        // The result is null only if super.clone threw. In that case the failure is logged and the
        // caller receives null.
        return address;
    }
}
