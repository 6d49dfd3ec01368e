/*
 * ListView adapter for the buy list. Each row shows a product, a nested ProductPatternAdapter
 * listing its specifications, and a checkbox that selects the whole product. mSelectedItems holds
 * the items counted toward the total. notifyItemChanged recomputes an item's counts and selection
 * from its specifications, removes items left with no specifications, sums the selected prices for
 * OnPriceChangeListener and redraws. Spec edits come back through onDataChange. Checkbox listeners
 * are cached per position and dropped whenever an item is removed, and changes are written through
 * BuyListManager.save2Cache.
 */
package com.pelritec.ypk.ui.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXSpecification;
import com.pelritec.ypk.entity.event.BuyListEvent;
import com.pelritec.ypk.entity.local.BuyListItem;
import com.pelritec.ypk.manager.BuyListManager;
import com.pelritec.ypk.ui.activity.BuyListActivity;
import com.pelritec.ypk.ui.activity.ProductDetailActivity;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.BuyListItemsLayout;
import com.pelritec.ypk.ui.custom.CircleImageView;
import com.pelritec.ypk.ui.custom.CountdownClock;
import com.pelritec.ypk.utils.OtherUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 /**
  * Acts as the OnDataChangeListener of every nested spec adapter it creates, so spec edits come
  * back to onDataChange with the row position.
  */
 public class BuyListAdapter extends BaseAdapter implements ProductPatternAdapter.OnDataChangeListener {
    /**
     * The two view types keep rows of fully selected and partly selected items in separate
     * recycling pools. getItemViewType returns only these values, below the count of 2 from
     * getViewTypeCount.
     */
    private static final int ITEM_NOT_SELECTED = 0;
    private static final int ITEM_SELECTED = 1;

    /**
     * Held weakly so the adapter does not keep the screen alive. The click handlers check for null
     * before navigating.
     */
    private WeakReference<BaseActivity> reference;

    private ListView mProductListView;
    private List<BuyListItem> mBuyListItems;

    private OnPriceChangeListener mOnPriceChangeListener;

    private int mMode = BuyListActivity.MODE_SELECT;
    /**
     * Each item appears at most once here, kept so by the indexOf and contains checks before each
     * add.
     */
    private List<BuyListItem> mSelectedItems = new ArrayList<>();
    /**
     * One checkbox listener per position, created lazily in getView. Since the key is the
     * position, the map is cleared whenever an item is removed, because later positions shift up.
     */
    private Map<Integer, CompoundButton.OnCheckedChangeListener> mCheckListeners = new HashMap<>();
    private BuyListManager mBuyListManager;

    public BuyListAdapter(@NonNull BaseActivity activity, @NonNull ListView listView, @NonNull List<BuyListItem> products) {
        reference = new WeakReference<>(activity);
        mProductListView = listView;
        mBuyListItems = products;
        mBuyListManager = BuyListManager.instance();
    }

    @Override
    public int getCount() {
        return mBuyListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuyListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mBuyListItems.get(position).ismAllSelected() ? ITEM_SELECTED : ITEM_NOT_SELECTED;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BuyListItem buyListItem = mBuyListItems.get(position);
        final CXProduct product = buyListItem.getProduct();
        // Captured at bind time for use inside the checkbox listener below.
        final boolean isSinglePattern = buyListItem.ismSinglePattern();

        ImageLoader.getInstance().displayImage(product.getOrderAvatar(), holder.productAvatar);
        holder.productAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps, then opens the product detail and closes this screen.
                if (!OtherUtils.isFastDoubleClick() && reference.get() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", product);
                    reference.get().toActivity(ProductDetailActivity.class, bundle);
                    reference.get().finish();
                }
            }
        });

        holder.productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OtherUtils.isFastDoubleClick() && reference.get() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", product);
                    reference.get().toActivity(ProductDetailActivity.class, bundle);
                    reference.get().finish();
                }
            }
        });

        holder.productName.setText(product.getName());
        // The price range is set only when the product has at least one price entry.
        if (product.getPrice() != null && product.getPrice().size() != 0) {
            holder.priceRange.setText(String.format("￥%s - ￥%s", product.getMinPrice(), product.getMaxPrice()));
        }
        // Hidden products get no spec list and no checkbox listener; their checkbox only mirrors
        // the stored state.
        if(!product.isHidden()) {
            holder.productItems.setVisibility(View.VISIBLE);
            holder.totalPrice.setText(String.format("￥%.2f", buyListItem.getSelectedPrice()));
            // For example, two selected kinds with five pieces in total show "共选中 2 种 5 件".
            holder.productKindsAndCounts.setText(String.format("共选中 %d 种 %d 件", buyListItem.getmSelectedKind(), buyListItem.getmSelectedCount()));
            // The nested adapter is made once per row view and refilled through updateData on
            // reuse, so a recycled row lists this position's specifications. The product unit is
            // passed for both unit arguments.
            if (holder.productItems.getAdapter() == null) {
                ProductPatternAdapter productPatternAdapter = new ProductPatternAdapter(buyListItem.getSpecifications(), position, product.getUnit(), product.getUnit());
                productPatternAdapter.setOnDataChangeListener(this);
                productPatternAdapter.changeMode(mMode);
                holder.productItems.setAdapter(productPatternAdapter);

            } else {
                ((ProductPatternAdapter) holder.productItems.getAdapter()).updateData(buyListItem.getSpecifications(), position, product.getUnit(), product.getUnit()).changeMode(mMode).notifyDataSetChanged();
            }
            // Made once per position and reused on later binds. It closes over the item and
            // position of its first bind, which match only until the map is cleared on a removal.
            if (mCheckListeners.get(position) == null) {
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        buyListItem.doSelect(isChecked);
                        // Whether the item is already in the list or not, it ends up in
                        // mSelectedItems exactly once.
                        if (isChecked) {
                            //被选择
                            int index = mSelectedItems.indexOf(buyListItem);
                            if (index != -1) {
                                mSelectedItems.set(index, buyListItem);
                            } else {
                                mSelectedItems.add(buyListItem);
                            }
                        } else {
                            mSelectedItems.remove(buyListItem);
                        }

                        // The row is read from the box ticked, as a reused row view holds another item by now.
                        ViewHolder row = (ViewHolder) buttonView.getTag();
                        // Single-pattern items do not pass the tick on to a nested adapter.
                        if (!isSinglePattern && row.productItems.getAdapter() != null) {
                            ((ProductPatternAdapter) row.productItems.getAdapter()).doSelect(isChecked);
                        }
                        // Recomputes counts, whole-item selection and the total from the
                        // specifications, then redraws.
                        notifyItemChanged(position);
                        mBuyListManager.save2Cache(mBuyListItems, App.getCurrentUser().get_id());
                    }
                };
                mCheckListeners.put(position, listener);
            }
            // The listener is detached while the stored state is restored, so rebinding does not
            // fire onCheckedChanged and save again. It is then reattached.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(buyListItem.ismAllSelected());
            holder.checkbox.setOnCheckedChangeListener(mCheckListeners.get(position));
            holder.checkbox.setEnabled(true);
        } else {
            // A reused row view shows nothing of the item it held before.
            holder.productItems.setVisibility(View.GONE);
            holder.totalPrice.setText("");
            holder.productKindsAndCounts.setText("");
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(buyListItem.ismAllSelected());
        }

        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item from both lists and drops all cached listeners, because later
                // positions shift. The delete path then posts the event and recomputes the price.
                mSelectedItems.remove(buyListItem);
                mCheckListeners.clear();
                mBuyListItems.remove(buyListItem);
                notifyItemChanged(position, true);
            }
        });

        // The switch keys on the checkbox's current visibility, so a row changes only when it
        // still shows the other mode.
        if (mMode == BuyListActivity.MODE_EDIT && holder.checkbox.getVisibility() == View.VISIBLE) {
            holder.checkbox.setVisibility(View.INVISIBLE);
            holder.checkbox.setEnabled(false);
            holder.deleteImageView.setVisibility(View.VISIBLE);
        } else if (mMode == BuyListActivity.MODE_SELECT && holder.checkbox.getVisibility() == View.INVISIBLE) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setEnabled(true);
            holder.deleteImageView.setVisibility(View.INVISIBLE);
        }

        // The bottom frame is shown only under the last row.
        if (position == mBuyListItems.size() - 1) {
            holder.bottomFrame.setVisibility(View.VISIBLE);
        } else {
            holder.bottomFrame.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Rebuilds mSelectedItems from scratch. notifyItemChanged runs once per item, so n items
     * report a price n times, then the list is saved once at the end.
     */
    public void selectAll(boolean flag) {
        mSelectedItems.clear();
        for (int i = 0; i < mBuyListItems.size(); ++i) {
            BuyListItem buyListItem = mBuyListItems.get(i);
            buyListItem.setmAllSelected(flag);
            buyListItem.doSelect(flag);
            if (flag) {
                mSelectedItems.add(buyListItem);
            }
            notifyItemChanged(i);
        }
        mBuyListManager.save2Cache(mBuyListItems, App.getCurrentUser().get_id());
    }

    /**
     * Returns the adapter's own list, so changes the caller makes to it affect later totals.
     */
    public List<BuyListItem> getSelectedItems() {
        return mSelectedItems;
    }

    public void setOnPriceChangeListener(OnPriceChangeListener listener) {
        mOnPriceChangeListener = listener;
    }

    @Override
    public void onDataChange(List<CXSpecification> cxSpecifications, int position) {
        mBuyListItems.get(position).setSpecifications(cxSpecifications);
        notifyItemChanged(position);
        // Counts and ticks are saved at once; edit mode keeps its deletions for "完成" to save.
        if (mMode == BuyListActivity.MODE_SELECT)
            mBuyListManager.save2Cache(mBuyListItems, App.getCurrentUser().get_id());
    }

    public void notifyItemChanged(int position) {
        notifyItemChanged(position, false);
    }

    public void notifyItemChanged(int position, final boolean isDelete) {
        if (!isDelete) {
            BuyListItem buyListItem = mBuyListItems.get(position);
            if (!buyListItem.ismSinglePattern()) {
                //多规格根据每个规格计算价格
                if (buyListItem.getSpecifications().size() == 0) {
                    mSelectedItems.remove(buyListItem);
                    // Later rows shift up, so all listeners are dropped, as a delete does.
                    mCheckListeners.clear();
                    mBuyListItems.remove(buyListItem);
                    notifyItemChanged(position, true);
                    return;
                }
                int selectCount = 0;
                int selectKinds = 0;
                int counts = 0;
                // For example, spec A selected with quantity 2, B selected with 3 and C unselected
                // with 1 gives kinds 2, selectCount 5 and counts 6. mAllSelected is false because
                // 2 kinds is not 3 specifications.
                for (CXSpecification item : buyListItem.getSpecifications()) {
                    if (item.isSelected()) {
                        ++selectKinds;
                        selectCount += item.getQuantity();
                    }
                    counts += item.getQuantity();
                }
                // The item joins the selection when any selected quantity is above zero, and
                // leaves it otherwise.
                if (selectCount > 0 && !mSelectedItems.contains(mBuyListItems.get(position))) {
                    mSelectedItems.add(mBuyListItems.get(position));
                }

                if (selectCount <= 0) {
                    mSelectedItems.remove(mBuyListItems.get(position));
                }

                buyListItem.setmSelectedCount(selectCount);
                buyListItem.setmSelectedKind(selectKinds);
                buyListItem.setCount(counts);
                buyListItem.setmAllSelected(selectKinds == buyListItem.getSpecifications().size());

                // Only a visible row is patched in place. Its child index is position minus the
                // first visible position, and the listener is detached while the checkbox is set.
                if (position >= mProductListView.getFirstVisiblePosition() && position <= mProductListView.getLastVisiblePosition()) {
                    ViewHolder holder = (ViewHolder) mProductListView.getChildAt(position - mProductListView.getFirstVisiblePosition()).getTag();
                    holder.checkbox.setOnCheckedChangeListener(null);
                    holder.checkbox.setChecked(buyListItem.ismAllSelected());
                    holder.checkbox.setOnCheckedChangeListener(mCheckListeners.get(position));
                }
            }
        } else {
            //减少了item
            EventBus.getDefault().post(new BuyListEvent(2, mBuyListItems.size(), true));
        }

        // The total is the sum of getSelectedPrice over the selected items; for example, 12.5 and
        // 30 give 42.5. A price listener must be set before any change reaches this point.
        double buyListPrice = 0;
        for (BuyListItem bean : mSelectedItems) {
            buyListPrice += bean.getSelectedPrice();
        }

        mOnPriceChangeListener.onPriceChange(buyListPrice);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row. getView pushes the new mode into each nested adapter and swaps the
     * checkbox for the delete button.
     */
    public void changeMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    public void saveDeletedList2Cache() {
        BuyListManager.instance().save2Cache(mBuyListItems, App.getCurrentUser().getUserId());
    }

    public interface OnPriceChangeListener {
        void onPriceChange(double price);
    }

    /**
     * Stored as the tag of both the row view and its checkbox, so the checkbox listener can find
     * the row it currently sits in.
     */
    class ViewHolder {
        CheckBox checkbox;
        CircleImageView productAvatar;
        TextView productName;
        TextView priceRange;
        BuyListItemsLayout productItems;
        TextView productKindsAndCounts;
        TextView totalPrice;
        ImageView deleteImageView;
        View bottomFrame;

        TextView productBrief;
        RelativeLayout countDownLayout;
        CountdownClock clock;

        public ViewHolder(View root) {
            checkbox = (CheckBox) OtherUtils.findViewById(root, R.id.cb_buy_list_product_new);
            checkbox.setTag(this);
            productAvatar = (CircleImageView) OtherUtils.findViewById(root, R.id.civ_product_avatar);
            productName = (TextView) OtherUtils.findViewById(root, R.id.tv_product_name);
            priceRange = (TextView) OtherUtils.findViewById(root, R.id.tv_price_range);
            productItems = (BuyListItemsLayout) OtherUtils.findViewById(root, R.id.lv_product_items);
            productKindsAndCounts = (TextView) OtherUtils.findViewById(root, R.id.tv_product_item_counts);
            totalPrice = (TextView) OtherUtils.findViewById(root, R.id.tv_product_total_price);
            deleteImageView = (ImageView) OtherUtils.findViewById(root, R.id.tv_buy_list_product_delete);
            bottomFrame = OtherUtils.findViewById(root, R.id.fl_buylist_frame);

            productBrief = (TextView) OtherUtils.findViewById(root, R.id.tv_brief);
            countDownLayout = (RelativeLayout) OtherUtils.findViewById(root, R.id.rl_limit_to_pay);
            clock = (CountdownClock) OtherUtils.findViewById(root, R.id.cdc_limit_to_pay);
        }
    }
}
