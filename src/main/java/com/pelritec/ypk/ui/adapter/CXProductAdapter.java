/*
 * Feeds product rows to a list view. getView inflates an item_product row or reuses one, keeps its
 * four child views in a ProductItemView stored as the row tag, and fills in the cover image, name,
 * lowest price and sales count for the product at that position. Images load through the image
 * loader and listener supplied by the base adapter. refreshData swaps in a new list and redraws.
 * The list passed in is held by reference, so later changes to it appear on the next redraw.
 */
package com.pelritec.ypk.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.ui.base.BaseListViewScrollStateAdapter;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 商品显示适配器
 */
public class CXProductAdapter extends BaseListViewScrollStateAdapter {


    /**
     * Row source for getCount, getItem and getView. Both the constructors and refreshData replace
     * it outright, so it must never be null.
     */
    private List<CXProduct> mProductList = new ArrayList<>();
    /**
     * Set only when the two-argument constructor gets a non-null activity, otherwise it stays
     * null. No method in this class reads it.
     */
    OtherUtils.ScreenInfo screenInfo;

    public CXProductAdapter(@NonNull List<CXProduct> products) {
        mProductList = products;
    }

    public CXProductAdapter(Activity activity,@NonNull List<CXProduct> products) {
        this(products);
        if(activity!=null)
            screenInfo = OtherUtils.screenInfo(activity);
    }

    @Override
    public int getCount() {
        return mProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductItemView itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
            itemView = new ProductItemView(convertView);
            convertView.setTag(itemView);
        } else {
            itemView = (ProductItemView) convertView.getTag();
        }
        // The cover URL is stored as the image view's tag just before the load starts, so the tag
        // always names the latest URL requested for this row, even on a recycled view.
        itemView.mAvatarImg.setTag(mProductList.get(position).getAvatar());
        getImageLoader().displayImage(mProductList.get(position).getAvatar(), itemView.mAvatarImg, getDefaultListener());
        itemView.mNameText.setText(mProductList.get(position).getName());
        itemView.mPriceLevel.setText(mProductList.get(position).getMinPrice());
        // The sales label is built by string concatenation of a fixed prefix and the raw sales
        // value.
        itemView.mSellCountText.setText("销量" + mProductList.get(position).getSales());

        return convertView;
    }
    /**
     * Replaces the whole list and calls notifyDataSetChanged so the view asks again for counts and
     * rows. products must not be null, because getCount calls size on it.
     */
    public void refreshData(List<CXProduct> products){
        this.mProductList = products;
        notifyDataSetChanged();
    }
    /**
     * Built once per inflated row. Every id it looks up must exist in item_product, or the field
     * stays null and the first bind fails.
     */
    class ProductItemView {
        ImageView mAvatarImg;
        TextView mNameText;
        TextView mPriceLevel;
        TextView mSellCountText;
        public ProductItemView(View convertView){
            mAvatarImg = (ImageView) convertView.findViewById(R.id.iv_product_cover);
            mNameText = (TextView) convertView.findViewById(R.id.tv_name);
            mPriceLevel = (TextView) convertView.findViewById(R.id.tv_price_level);
            mSellCountText = (TextView) convertView.findViewById(R.id.tv_selling_count);
        }
    }
}
