/*
 * Lists the delivery entries of an order, one row per entry. The mode is fixed per adapter and
 * selects either an address layout (receiver name, phone and full address) or a product layout
 * (cover and name). Each row then shows its quantity in one of two ways: a plain count box when
 * the entry's inventory has no specifications, or a nested PatternAdapter list of the entry's
 * specifications. Tapping the count box, the spec list or the whole row posts an EditDeliveryEvent
 * with the row position, and the delete icon posts a DeleteDeliveryEvent. EventBus subscribers do
 * the actual work. In WAY_ONE_ONE delivery the delete icon is hidden.
 */
package com.pelritec.ypk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXAddress;
import com.pelritec.ypk.entity.event.DeleteDeliveryEvent;
import com.pelritec.ypk.entity.event.EditDeliveryEvent;
import com.pelritec.ypk.entity.local.CXDeliveryInfo;
import com.pelritec.ypk.manager.DeliveryManager;
import com.pelritec.ypk.ui.custom.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 地址，商品适配器
 */
public class DeliveryInfoAdapter extends BaseAdapter {

    /**
     * The mode picks both the row layout inflated and which holder fields are looked up.
     */
    public static final int MODE_ADDRESS = 0;
    public static final int MODE_PRODUCT = 1;
    /**
     * Stays in address mode when the two-argument constructor is used.
     */
    private int mode = MODE_ADDRESS;
	private ArrayList<CXDeliveryInfo> mDeliveryList;
	/**
	 * When WAY_ONE_ONE, rows hide their delete button.
	 */
	private int mDeliveryWay;

	public DeliveryInfoAdapter(ArrayList<CXDeliveryInfo> data, int way) {
		this.mDeliveryList = data;
		this.mDeliveryWay = way;
	}

    /**
     * The mode must not change after rows exist. Recycled rows keep the layout and holder built
     * for the mode in force when they were inflated.
     */
    public DeliveryInfoAdapter(ArrayList<CXDeliveryInfo> mDeliveryList, int mDeliveryWay, int mode) {
        this.mDeliveryList = mDeliveryList;
        this.mDeliveryWay = mDeliveryWay;
        this.mode = mode;
    }

    public int getCount() {
		return mDeliveryList.size();
	}

	public Object getItem(int position) {
		return mDeliveryList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		if (convertView == null) {
            int layoutId = 0;
            if(mode == MODE_ADDRESS){
                layoutId = R.layout.item_delivery_info;
            }else if(mode == MODE_PRODUCT){
                layoutId = R.layout.item_delivery_info_inventory;
            }
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView,mode);
			// Decided only at inflation, and reused rows keep this visibility. That is consistent
			// because mDeliveryWay is never changed after construction.
			if (mDeliveryWay == DeliveryManager.WAY_ONE_ONE) {
				holder.mDeleteBtn.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

        // Address mode needs a non-null getAddress, and product mode needs the inventory's
        // product. Both modes read getInventory below.
        CXDeliveryInfo deliveryInfo = mDeliveryList.get(position);
        if(mode == MODE_ADDRESS){
            CXAddress address = deliveryInfo.getAddress();
            holder.mNameText.setText(address.getName());
            holder.mPhoneNumberText.setText(address.getPhone());
            holder.mReceiveAddressText.setText( address.getFullAddress());

        }else if(mode == MODE_PRODUCT){
            ImageLoader.getInstance().displayImage(deliveryInfo.getInventory().getProduct().getOrderAvatar(), holder.mProductCover);
            holder.mProductName.setText(deliveryInfo.getInventory().getProduct().getName());


        }
        //是否有规格
		boolean hasSpecification = deliveryInfo.getInventory().getSpecification()!=null
                &&!deliveryInfo.getInventory().getSpecification().isEmpty();
		
		// Example: an inventory with a null or empty spec list and an entry count of 3 shows only
		// the count box, reading 3 followed by the unit suffix.
		if(!hasSpecification){
            //无规格布局
            holder.mProductTypeList.setVisibility(View.GONE);
            holder.mAddProductType.setVisibility(View.GONE);
			holder.container.setVisibility(View.VISIBLE);
			holder.defaultSpecCount.setText(String.format("%d 件", deliveryInfo.getCount()));

            // A new listener is set on each bind so it captures this row's current position.
            holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new EditDeliveryEvent(position));
				}
			});
			// A reused row drops the whole-row listener it had for an item with specifications.
			holder.mWholeItem.setOnClickListener(null);
		}else{//有规格
            holder.mProductTypeList.setVisibility(View.VISIBLE);
            holder.mAddProductType.setVisibility(View.VISIBLE);
			holder.container.setVisibility(View.GONE);
            // A new PatternAdapter is created on every bind, so the nested rows always reflect the
            // entry now bound.
            holder.mProductTypeList.setAdapter(new PatternAdapter(deliveryInfo.getSpecification()));
			// A tap on any spec row edits the whole entry. Only the outer position is posted, and
			// patternPosition is ignored.
			holder.mProductTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int patternPosition, long id) {
					EventBus.getDefault().post(new EditDeliveryEvent(position));
				}
			});
			holder.mWholeItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new EditDeliveryEvent(position));
				}
			});
		}
		// 删除条目
		holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new DeleteDeliveryEvent(position));
			}
		});
		return convertView;
	}

	/**
	 * Fields belonging to the other mode stay null, so binding code reads only those of the
	 * current mode.
	 */
	class ViewHolder {
		public FrameLayout container;
		public TextView defaultSpecCount;
		public TextView mNameText, mPhoneNumberText, mReceiveAddressText;
		public ImageView mDeleteBtn;
		public TextView mAddProductType;
		public NoScrollListView mProductTypeList;
		public RelativeLayout mWholeItem;

        public ImageView mProductCover;
        public TextView mProductName;

        public ViewHolder(View view,int mode){
            if(mode == MODE_ADDRESS){
                mNameText = (TextView) view.findViewById(R.id.tv_receiver_name);
                mPhoneNumberText =  (TextView) view.findViewById(R.id.tv_receiver_phone);
                mReceiveAddressText = (TextView) view.findViewById(R.id.tv_receiver_address);
            }else if(mode == MODE_PRODUCT){
                mProductCover = (ImageView) view.findViewById(R.id.iv_product_cover);
                mProductName = (TextView) view.findViewById(R.id.tv_product_name);
            }
            mDeleteBtn = (ImageView) view.findViewById(R.id.iv_delete);
            mAddProductType = (TextView) view.findViewById(R.id.tv_select_type);
            mProductTypeList = (NoScrollListView) view.findViewById(R.id.nslv_product_type);
            // When the entry's spec list is empty, the nested list shows the select-type text as
            // its empty view.
            mProductTypeList.setEmptyView(mAddProductType);
            mWholeItem = (RelativeLayout) view.findViewById(R.id.rl_whole);

			// Looked up in both modes, so both layouts must contain these ids.
			container = (FrameLayout) view.findViewById(R.id.fl_default_spec_container);
			defaultSpecCount = (TextView) view.findViewById(R.id.tv_default_spec_count);
        }
	}

}
