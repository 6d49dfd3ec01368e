/*
 * Renders a delivery tracking timeline, one row per tracking item, showing its status text and
 * time. Row position decides the decorations. The first row gets a green dot, green text and a
 * transparent line above. Other rows get a grey line above, a grey dot and normal text colours.
 * The last row gets a transparent line below and no divider. Each case sets every view it touches,
 * because recycled rows keep whatever the previous row left.
 */
package com.pelritec.ypk.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXDeliveryItem;

import java.util.List;

public class ExpressInfoAdapter extends BaseAdapter{

	private List<CXDeliveryItem> mDeliverItems;
	
	public ExpressInfoAdapter(List<CXDeliveryItem> deliverItems){
		this.mDeliverItems = deliverItems;
	}
	@Override
	public int getCount() {
		return mDeliverItems.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every row, and nothing in this class relies
	 * on them.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ExpressInfoItemView mBean;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_express_info, parent, false);
			// The holder is filled once per inflated row and stored as its tag.
			mBean = new ExpressInfoItemView();
			mBean.tvItemInfo = (TextView) convertView.findViewById(R.id.tv_item_info);
			mBean.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			mBean.ivDot = (ImageView) convertView.findViewById(R.id.iv_dot);
			mBean.vUp = (ImageView) convertView.findViewById(R.id.v_up);
			mBean.vDown = (ImageView) convertView.findViewById(R.id.view_stroke);
			mBean.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(mBean);
		}else {
			mBean = (ExpressInfoItemView) convertView.getTag();
		}
		
		mBean.tvItemInfo.setText(mDeliverItems.get(position).getStatus());
		mBean.tvDate.setText(mDeliverItems.get(position).getTime());
		// The transparent drawable hides the connecting line at the two ends of the timeline.
		ColorDrawable cd = new ColorDrawable(Color.argb(0, 0, 0, 0)); //颜色：透明
		
		// The first row starts the line, so nothing is drawn above its dot.
		if (position==0) {
			mBean.vUp.setImageDrawable(cd);
			mBean.divider.setVisibility(View.VISIBLE);
			// vDown and the divider set here are decided again by the last-row check below.
			mBean.vDown.setImageResource(R.color.half_grey);
			mBean.tvItemInfo.setTextColor(parent.getContext().getResources().getColor(R.color.half_green));
			mBean.tvDate.setTextColor(parent.getContext().getResources().getColor(R.color.half_green));
			mBean.ivDot.setImageResource(R.drawable.oval_green);
		} else {
			// A reused row gets back the grey line, text and dot of a later step.
			mBean.vUp.setImageResource(R.color.half_grey);
			mBean.tvItemInfo.setTextColor(parent.getContext().getResources().getColor(R.color.general_text_color));
			mBean.tvDate.setTextColor(parent.getContext().getResources().getColor(R.color.light_general_text_color));
			mBean.ivDot.setImageResource(R.drawable.ic_grey_circle);
		}
		
		// A separate check, so a one-item list gets both ends hidden: both lines transparent and
		// no divider.
		if (position==mDeliverItems.size()-1) {
			mBean.vDown.setImageDrawable(cd);
			mBean.divider.setVisibility(View.GONE);
		} else {
			mBean.vDown.setImageResource(R.color.half_grey);
			mBean.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ExpressInfoItemView {
		TextView tvItemInfo;
		TextView tvDate;
		ImageView vUp;
		ImageView vDown;
		ImageView ivDot;
		View divider;
	}
}
