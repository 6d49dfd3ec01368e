/*
 * Lists inventory entries, one row per CXInventory, showing the product, its remaining count and
 * an expandable list of specifications. getView binds each row through an AQuery wrapper. For rows
 * with specifications, it wires a toggle that calls hideList or showList on that same wrapper to
 * fade the nested list out or in. The whole list is replaced by setDataSet, and the tips callback
 * is fed from the first row's remaining count.
 */
package com.pelritec.ypk.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXInventory;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.ui.base.BaseFragment;
import com.pelritec.ypk.ui.base.BaseListViewScrollStateAdapter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InventoryAdapter extends BaseListViewScrollStateAdapter {

    List<CXInventory> inventories = new ArrayList<>();
    /**
     * Held weakly so this adapter alone does not keep the fragment from being collected.
     */
    WeakReference<BaseFragment> reference;
    private OnShowTips onShowTips;

    public InventoryAdapter(List<CXInventory> inventories, BaseFragment reference, OnShowTips showTips) {

        this.reference = new WeakReference<BaseFragment>(reference);
        this.onShowTips = showTips;
        this.inventories = inventories;
    }

    /**
     * Callback through which the first row reports its stock to the host as a short message.
     */
    public interface OnShowTips {
        void showTips(String tips);
    }

    @Override
    public int getCount() {
        return inventories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,  ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inventory_detail, parent, false);
        }
        // Rows are always made visible, whatever state a recycled view arrived in.
        convertView.setVisibility(View.VISIBLE);
        // A fresh wrapper is made per bind; the click listener below captures it, so the toggle
        // acts on this row's views.
        final AQuery aQuery = new AQuery(convertView);
        final CXInventory inventory = inventories.get(position);
        CXProduct product = inventory.getProduct();
        // Only position 0 with stock above zero sends the tip, e.g. a remaining count of 5 sends
        // "库存5件"; it runs again on every bind of that position.
        if (position == 0 && inventory.getRemain() > 0)
            onShowTips.showTips("库存" + inventory.getRemain() + "件");
        if (product != null) {
            aQuery.id(R.id.tv_inventory_name).text(product.getName());
            getImageLoader().displayImage(product.getOrderAvatar(), aQuery.id(R.id.iv_inventory).getImageView());
            // Zero stock turns the count red and hides both labels; the else branch makes them
            // visible again because recycled rows may have hidden them.
            if (inventory.getRemain() == 0) {
                aQuery.id(R.id.tv_inventory_count).text("库存为空").textColor(ContextCompat.getColor(parent.getContext(), R.color.red));
                aQuery.id(R.id.tv_inventory_label).gone();
                aQuery.id(R.id.tv_inventory_unit_label).gone();
            } else {
                aQuery.id(R.id.tv_inventory_count).text("" + inventory.getRemain()).textColor(ContextCompat.getColor(parent.getContext(), R.color.selling_price_color));
                aQuery.id(R.id.tv_inventory_count_tag).visible();
                aQuery.id(R.id.tv_inventory_label).visible();
                aQuery.id(R.id.tv_inventory_unit_label).visible();
            }
        }

        // Each bind starts the caption at the click-to-show wording.
        aQuery.id(R.id.tv_show_info).text(R.string.click_to_show).getTextView();
        if (!inventory.getSpecification().isEmpty()) {
            aQuery.id(R.id.divider).visible();
            // A reused row of an item without specifications had the toggle gone.
            aQuery.id(R.id.rl_collapse).visible();
            // Summarises the specification count and total stock, e.g. 3 specifications and 12
            // remaining give "3 种 共 12 件".
            aQuery.id(R.id.tv_inventory_brief).text(String.format("%d 种 共 %d 件", inventory.getSpecification().size(), inventory.getRemain()));
            // A new nested adapter per bind keeps the inner list in step with this row's
            // specifications.
            PatternAdapter adapter = new PatternAdapter(inventory.getSpecification());
            aQuery.id(R.id.lv_pattern).adapter(adapter);
            aQuery.id(R.id.rl_collapse).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The nested list's current visibility is the toggle state; no separate flag
                    // is kept.
                    if (aQuery.id(R.id.lv_pattern).getView().getVisibility() == View.VISIBLE) {
                        hideList(aQuery);
                    } else {
                        showList(aQuery);
                    }
                }
            });
        } else {
            aQuery.id(R.id.rl_collapse).gone();
            aQuery.id(R.id.divider).gone();
            // A reused row may still show the opened list of another product.
            aQuery.id(R.id.lv_pattern).gone();
            // The arrow goes back to the down icon to match the closed list.
            aQuery.id(R.id.iv_arrow).image(R.mipmap.ic_down);
        }
        return convertView;
    }

    /**
     * Fades the nested list out over 100 ms and marks it gone only when the animation ends, so the
     * fade is seen; the arrow and caption switch at once.
     */
    public void hideList(final AQuery aQuery) {
        YoYo.with(Techniques.FadeOut).duration(100).interpolate(new LinearOutSlowInInterpolator()).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                aQuery.id(R.id.lv_pattern).gone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(aQuery.id(R.id.lv_pattern).getView());
        aQuery.id(R.id.iv_arrow).image(R.mipmap.ic_down);
        aQuery.id(R.id.tv_show_info).text(R.string.click_to_show).getTextView();
    }

    /**
     * Makes the nested list visible before its 200 ms fade-in starts, since a gone view would show
     * no animation; the arrow and caption switch to the open state.
     */
    public void showList(final AQuery aQuery) {
        aQuery.id(R.id.lv_pattern).visible();
        YoYo.with(Techniques.FadeInDown).duration(200).interpolate(new LinearOutSlowInInterpolator()).playOn(aQuery.id(R.id.lv_pattern).getView());
        aQuery.id(R.id.iv_arrow).image(R.mipmap.ic_up);
        aQuery.id(R.id.tv_show_info).text(R.string.click_to_hide).getTextView();
    }

    public List<CXInventory> getDataSet() {
        return inventories;
    }

    public void setDataSet(List<CXInventory> dataList) {
        // Keeps the caller's list itself, so later changes to it appear after another
        // notifyDataSetChanged.
        this.inventories = dataList;
        notifyDataSetChanged();
    }

}
