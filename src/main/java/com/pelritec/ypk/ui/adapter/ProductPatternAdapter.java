/*
 * Lists the chosen specifications of one product group, with a checkbox, pattern text, quantity
 * picker and delete button in each row. Row actions change the shared specification list in place,
 * then report the whole list with the index mPosition to a single OnDataChangeListener. A mode set
 * through changeMode decides whether rows show checkboxes for selection or delete buttons for
 * editing. updateData, changeMode and doSelect change state that the next bind reads.
 */
package com.pelritec.ypk.ui.adapter;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.custom.NumberPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数量件数选择的适配器
 */
public class ProductPatternAdapter extends BaseAdapter {

    private int mMode = BuyListActivity.MODE_SELECT;
    private int mUnit = 1;
    private int mMinCount = 1;
    private List<CXSpecification> mCxSpecifications = new ArrayList<>();
    /**
     * A no-op default lets row callbacks fire before a listener is set, with no null checks.
     */
    private OnDataChangeListener mOnDataChangeListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(List<CXSpecification> cxSpecifications, int position) {
        }
    };
    /**
     * Index passed back unchanged on every onDataChange call.
     */
    private int mPosition;
    /**
     * One checkbox listener per row position, created on the first bind of that position and
     * reused afterwards.
     */
    private SparseArray<CompoundButton.OnCheckedChangeListener> mCheckListeners =
            new SparseArray<>();

    @SuppressWarnings("unused")
    public ProductPatternAdapter(@NonNull List<CXSpecification> items,
                                 @IntRange(from = 0) int position,
                                 @IntRange(from = 1) int unit,
                                 @IntRange(from = 1) int minCount) {
        mCxSpecifications = items;
        mPosition = position;
        mUnit = unit;
        mMinCount = minCount;
    }

    @Override
    public int getCount() {
        return mCxSpecifications.size();
    }

    @Override
    public Object getItem(int position) {
        return mCxSpecifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_buy_list_pattern, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mCheckListeners.get(position) == null) {
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mCxSpecifications.get(position).setSelected(isChecked);
                            mOnDataChangeListener.onDataChange(mCxSpecifications, mPosition);
                        }
                    };
            mCheckListeners.put(position, onCheckedChangeListener);
        }
        // The listener is detached while the stored selection is applied. This way setChecked
        // during binding neither rewrites the item nor calls onDataChange.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(mCxSpecifications.get(position).isSelected());
        holder.checkBox.setOnCheckedChangeListener(mCheckListeners.get(position));
        holder.patternsText.setText(mCxSpecifications.get(position).getPatternText());
        holder.numberPicker.setUnit(mUnit);
        holder.numberPicker.setMinCount(mMinCount);
        holder.numberPicker.setMaxCount(mCxSpecifications.get(position).getMaxQuantity());
        holder.numberPicker.setNum(mCxSpecifications.get(position).getQuantity(), false, false);
        // The pick listener always stores the new number, but it notifies only when differ is
        // nonzero.
        holder.numberPicker.setOnPickListener(new NumberPickerView.OnPickListener() {
            @Override
            public boolean onPick(int number, int differ) {
                mCxSpecifications.get(position).setQuantity(number);
                if (differ != 0) {
                    mOnDataChangeListener.onDataChange(mCxSpecifications, mPosition);
                }
                return true;
            }
        });
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the first element equal to the one at this position, then reports the
                // shortened list. The adapter does not refresh itself here.
                mCxSpecifications.remove(mCxSpecifications.get(position));
                mOnDataChangeListener.onDataChange(mCxSpecifications, mPosition);
            }
        });

        // mode 1: edit mode showing delete buttons; mode -1: selection mode showing checkboxes
        if (mMode == BuyListActivity.MODE_EDIT) {
            // Visibility changes only when it does not match the mode, so rows already in the
            // right state are left as they are.
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBox.setEnabled(false);
                holder.deleteImageView.setVisibility(View.VISIBLE);
            }
        } else if (mMode == BuyListActivity.MODE_SELECT) {
            if (holder.checkBox.getVisibility() == View.INVISIBLE) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setEnabled(true);
                holder.deleteImageView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Replaces the list, index, unit and minimum together and returns this for chaining, without
     * calling notifyDataSetChanged. The cached checkbox listeners read the current list through
     * the field.
     */
    public ProductPatternAdapter updateData(@NonNull List<CXSpecification> items,
                                            @IntRange(from = 0) int position,
                                            @IntRange(from = 1) int unit,
                                            @IntRange(from = 1) int minCount) {
        mCxSpecifications = items;
        mPosition = position;
        mUnit = unit;
        mMinCount = minCount;
        return this;
    }

    /**
     * Sets every item's selection and rebinds. Because setChecked runs with listeners detached,
     * this produces no onDataChange calls.
     */
    public void doSelect(boolean selectAll) {
        for (CXSpecification item : mCxSpecifications) {
            item.setSelected(selectAll);
        }
        notifyDataSetChanged();
    }

    public void setOnDataChangeListener(@NonNull OnDataChangeListener listener) {
        mOnDataChangeListener = listener;
    }

    /**
     * Only records the mode and returns this. Rows change on the next bind, so callers refresh
     * after calling it.
     */
    public ProductPatternAdapter changeMode(int mode) {
        mMode = mode;
        return this;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView patternsText;
        NumberPickerView numberPicker;
        ImageView deleteImageView;

        public ViewHolder(View root) {
            checkBox = (CheckBox) root.findViewById(R.id.cb_buy_list_pattern);
            patternsText = (TextView) root.findViewById(R.id.tv_buy_list_pattern);
            numberPicker = (NumberPickerView) root.findViewById(R.id.npv_buy_list_pattern);
            deleteImageView = (ImageView) root.findViewById(R.id.iv_buy_list_pattern_delete);
        }
    }

    /**
     * Receives the current list and the adapter's index after any selection, quantity or deletion
     * change.
     */
    interface OnDataChangeListener {
        void onDataChange(List<CXSpecification> cxSpecifications, int position);
    }
}
