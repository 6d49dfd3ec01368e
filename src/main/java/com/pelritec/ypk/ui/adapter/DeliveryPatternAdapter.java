/*
 * Drives quantity picking for one delivery entry against its inventory. With specifications, each
 * row pairs one inventory spec with a NumberPickerView. Picks move quantity between that spec
 * (stock left) and the matching spec in the entry (amount to deliver), adding or removing the
 * entry spec and adjusting the entry's total count. Without specifications, a single row moves
 * count between the inventory's remain and the entry count. Both objects are changed in place, and
 * callers read the results from them afterwards.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.local.CXDeliveryInfo;
import com.pelritec.ypk.ui.custom.NumberPickerView;
import com.pelritec.ypk.utils.OtherUtils;

/**
 * @describe  商品各项布局设置
 */
public class DeliveryPatternAdapter extends BaseAdapter {

    private CXDeliveryInfo deliveryInfo;
    private CXInventory inventory;

    public DeliveryPatternAdapter(CXDeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
        this.inventory = deliveryInfo.getInventory();
    }

    @Override
    public int getCount() {
        // One row per inventory spec, or exactly one row when the spec list is null or empty.
        return inventory.getSpecification()!=null&&!inventory.getSpecification().isEmpty()?inventory.getSpecification().size():1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from the inventory, so getItem returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the layout parameters on the root of
            // item_delivery_pattern are not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_pattern, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is cleared before the picker is reset to 0 and given the unit, so a
        // recycled picker carries nothing over from the row it showed before.
        holder.numberPicker.setOnPickListener(null);
        holder.numberPicker.setNum(0);
        holder.numberPicker.setUnit(inventory.getProduct().getDeliverUnit());


        if (inventory.getSpecification()!=null&&!inventory.getSpecification().isEmpty()){
            final CXSpecification specification = inventory.getSpecification().get(position);
            holder.type.setText(specification.getPatternText());

            // The maximum starts at the spec's remaining stock. If the entry already holds the
            // same type, that amount is added back because it was taken from stock. Example: stock
            // 5 and entry holding 2 give a maximum of 7 and a starting value of 2.
            holder.numberPicker.setMaxCount(specification.getQuantity());

            final CXSpecification target = deliveryInfo.getSameTypeSpecification(specification);
            if (target!=null){
                holder.numberPicker.setMaxCount(specification.getQuantity() + target.getQuantity());
                holder.numberPicker.setNum(target.getQuantity());
            }else{
                // No matching entry spec, so the picker stays at 0 and only its button state is
                // refreshed.
                holder.numberPicker.updateButtonUI(holder.numberPicker.getNum());
            }

            holder.numberPicker.setOnPickListener(new NumberPickerView.OnPickListener() {
                @Override
                public boolean onPick(int currentNum, int diff) {
                 // Stock drops by diff, and the pick is refused (returns false) if stock would go
                 // below zero. Example: stock 4, picker moves to 3 with diff 1: stock becomes 3,
                 // the entry spec is set to 3 (or a copy holding 3 is added), and the entry total
                 // rises by 1. A value of 0 removes the entry spec.
                 if(specification.getQuantity()-diff >=0 ){
                     specification.setQuantity(specification.getQuantity()-diff);
                     CXSpecification target = deliveryInfo.getSameTypeSpecification(specification);
                     if (currentNum>0&&target!=null){
                        target.setQuantity(currentNum);
                     }else if(currentNum > 0 && target == null){
                         deliveryInfo.getSpecification().add(specification.makeCopy(currentNum));
                     }else{
                         deliveryInfo.getSpecification().remove(target);
                     }
                       deliveryInfo.setCount(deliveryInfo.getCount()+diff);
                     return true;
                 }
                    return false;
                }
            });
        }else{
            holder.type.setText(R.string.select_delivery_count_please);
            // The maximum is remain plus the count already assigned, since that count came out of
            // remain. Example: remain 4 and count 2 give a maximum of 6 starting at 2. Each pick
            // lowers remain by diff and sets the count to the picker value.
            holder.numberPicker.setMaxCount(inventory.getRemain() + deliveryInfo.getCount());
            holder.numberPicker.setNum(deliveryInfo.getCount());
            holder.numberPicker.setOnPickListener(new NumberPickerView.OnPickListener() {
                @Override
                public boolean onPick(int currentNum, int diff) {
                    if(inventory.getRemain()-diff >= 0){
                        inventory.setRemain(inventory.getRemain()-diff);
                        deliveryInfo.setCount(currentNum);
                        return true;
                    }
                    return false;
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        public TextView type;
        public NumberPickerView numberPicker;

        public ViewHolder(View convertView) {
            type = (TextView) OtherUtils.findViewById(convertView, R.id.tv_buy_list_pattern);
            numberPicker = (NumberPickerView) OtherUtils.findViewById(convertView, R.id.npv_buy_list_pattern);
            // The floor of 0 is set once per holder and never changes.
            numberPicker.setMinCount(0);
        }
    }
}
