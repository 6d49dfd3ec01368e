/*
 * Holds a delivery choice made up of inventory data, the chosen specifications, the chosen address
 * and a quantity. getSameTypeSpecification finds which chosen specification matches a given one by
 * type, so a new choice can be checked against the same kind already chosen. clone produces an
 * independent copy that can be edited without touching the source.
 */
package com.pelritec.ypk.entity.local;

import android.support.annotation.Nullable;

import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CXDeliveryInfo implements Cloneable {
    /**
     * 商品库存信息
     */
    private CXInventory inventory;
    /**
     * 已选择的规格
     */
    private List<CXSpecification> specification;
    /**
     * 已选择的地址
     */
    private CXAddress address;
    /**
     * 已选择的商品数量
     */
    private int count;

    public CXAddress getAddress() {
        return address;
    }

    public void setAddress(CXAddress address) {
        this.address = address;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public CXInventory getInventory() {
        return inventory;
    }

    public void setInventory(CXInventory inventory) {
        this.inventory = inventory;
    }

    public List<CXSpecification> getSpecification() {
        // Lazily creates an empty list so callers can iterate or add without a null check.
        if(specification == null) specification = new ArrayList<>();
        return specification;
    }

    public void setSpecification(List<CXSpecification> specification) {
        this.specification = specification;
    }

    /**
     * Returns the first chosen specification for which ref.isSameType is true, or null when ref is
     * null or nothing matches.
     */
    @Nullable
    public CXSpecification getSameTypeSpecification(@Nullable CXSpecification ref){
        if(ref != null) {
            for (CXSpecification detail : getSpecification()) {
                if (ref.isSameType(detail)) {
                    return detail;
                }
            }
        }
        return null;
    }


    /**
     * Deep copy: inventory and address (where set) and each specification are cloned, so editing
     * the copy leaves this object unchanged. Exceptions are caught and logged, not thrown; the
     * result is null only if the shallow super.clone step itself fails.
     */
    @Override
    public Object clone() {
        CXDeliveryInfo info = null;
        try {
            info = (CXDeliveryInfo)super.clone();
            if (inventory != null) info.inventory = (CXInventory)inventory.clone();
            if (address != null) info.address = (CXAddress)address.clone();
            // Calling getSpecification first guarantees the field is non-null before the loop
            // reads it directly.
            List<CXSpecification> specs = new ArrayList<>(getSpecification().size());
            for (CXSpecification spec :specification){
                specs.add((CXSpecification)spec.clone());
            }
            info.specification = specs;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("Clone_Fail", getClass().getCanonicalName());
        }
        return info;
    }
}
