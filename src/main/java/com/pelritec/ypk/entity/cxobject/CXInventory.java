/*
 * Models one inventory record: a user's stock of a product, with chosen specifications, a
 * remaining count and a deleted flag. Identity is the _id alone, which both equals and hashCode
 * use. clone copies the specification list and the product, so a copy can be edited apart from the
 * original.
 */
package com.pelritec.ypk.entity.cxobject;

import com.pelritec.ypk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CXInventory extends CXObject implements Cloneable{
    private String _id = "";
    private String user = "";
    /**
     * Starts at -1 until a remain count is set.
     */
    private int remain = -1;
    private boolean isDeleted = false;
    private CXProduct product = new CXProduct();
    private List<CXSpecification> specification = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public CXProduct getProduct() {
        return product;
    }

    public void setProduct(CXProduct product) {
        this.product = product;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public List<CXSpecification> getSpecification() {
        return specification;
    }

    public void setSpecification(List<CXSpecification> specification) {
        this.specification = specification;
    }

    @Override
    public boolean equals(Object o) {
        // Two inventories are equal when the other is a CXInventory with the same _id; every other
        // field is ignored, so records that differ only in remain or product still match.
        return !(o == null || !(o instanceof CXInventory)) && (((CXInventory) o).get_id().equals(this._id));
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing _id alone; a null id hashes to 0.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public Object clone() {
        CXInventory mCXInventory = null;
        try {
            mCXInventory = (CXInventory) super.clone();
            // Each specification is cloned into a new list, so edits to the copy's specs do not
            // reach this object; the product is cloned too, though CXProduct.clone shares its own
            // lists.
            List<CXSpecification> cloneSpecification = new ArrayList<>(this.specification.size());
            for (CXSpecification item : this.specification) {
                cloneSpecification.add((CXSpecification) item.clone());
            }
            mCXInventory.specification = cloneSpecification;
            mCXInventory.product = (CXProduct) product.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            LogUtils.d("Clone_Fail",getClass().getCanonicalName());
        }
        return mCXInventory;
    }
}
