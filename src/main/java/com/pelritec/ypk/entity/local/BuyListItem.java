/*
 * Holds one product in the buy list together with its chosen specifications, quantity and
 * selection state. When mSinglePattern is false, the quantity is summed from the specifications
 * and the selected count comes from the setter. When mSinglePattern is true, the stored count is
 * used and the item is either wholly selected or not. getSelectedPrice multiplies the selected
 * quantity by the product's price for that quantity, and doSelect pushes a select-all flag onto
 * every specification.
 */
package com.pelritec.ypk.entity.local;

import com.pelritec.ypk.entity.cxobject.CXObject;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON fields are skipped during Jackson binding, so input with extra keys still maps onto
 * this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyListItem extends CXObject {
    private CXProduct product = new CXProduct();
    private int count = 0;
    private int mSelectedCount = 0;
    private int mSelectedKind = 0;
    private boolean mAllSelected = false;
    private boolean mSinglePattern = false;
    private double totalPrice = 0;
    private List<CXSpecification> specifications = new ArrayList<>();

    public CXProduct getProduct() {
        return product;
    }

    public void setProduct(CXProduct product) {
        this.product = product;
    }

    /**
     * With several specifications, the stored count is overwritten by the sum of their quantities
     * on every read, so a value from setCount is replaced; for example, quantities of 2 and 3 give
     * 5.
     */
    public int getCount() {
        if(!ismSinglePattern()) {
            count = 0;
            for (CXSpecification detail : getSpecifications()) {
                count += detail.getQuantity();
            }
        }
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Never returns null: a null list, as after setSpecifications(null), is replaced by a new
     * empty list.
     */
    public List<CXSpecification> getSpecifications() {
        if(specifications == null){
            specifications = new ArrayList<>();
        }
        return specifications;
    }

    public void setSpecifications(List<CXSpecification> specifications) {
        this.specifications = specifications;
    }

    /**
     * The quantity is passed to getPrice, so the unit price can vary with it; for example, 4
     * selected at 2.5 each gives 10. In single mode the full count is charged only when
     * mAllSelected is set, otherwise 0, and a null product always gives 0.
     */
    public double getSelectedPrice(){
        double unitPrice = 0;
        if(!ismSinglePattern()){
            if(product != null) unitPrice = mSelectedCount * product.getPrice(mSelectedCount);
        }else if(product != null && ismAllSelected()){
            unitPrice = count * product.getPrice(count);
        }
        return unitPrice;
    }
    /**
     * Single mode reports all or nothing: count when mAllSelected is set, else 0.
     */
    public int getmSelectedCount() {
        if(!ismSinglePattern()) {
            return mSelectedCount;
        }else {
            return ismAllSelected() ? count : 0;
        }
    }

    public void setmSelectedCount(int mSelectedCount) {
        this.mSelectedCount = mSelectedCount;
    }

    public int getmSelectedKind() {
        return mSelectedKind;
    }

    public void setmSelectedKind(int mSelectedKind) {
        this.mSelectedKind = mSelectedKind;
    }

    public boolean ismAllSelected() {
        return mAllSelected;
    }

    public void setmAllSelected(boolean mAllSelected) {
        this.mAllSelected = mAllSelected;
    }

    public boolean ismSinglePattern() {
        return mSinglePattern;
    }

    public void setmSinglePattern(boolean mSinglePattern) {
        this.mSinglePattern = mSinglePattern;
    }

    /**
     * Sets the item flag and mirrors it onto each specification, leaving mSelectedCount and
     * mSelectedKind unchanged.
     */
    public void doSelect(boolean isAllSelect){
        mAllSelected = isAllSelect;
        for (CXSpecification specification:getSpecifications()){
            specification.setSelected(isAllSelect);
        }
    }
}
