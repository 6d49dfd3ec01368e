/*
 * A bottom-anchored, full-width dialog listing delivery choices taken from the children of a
 * container in its layout. Each child reports its index and the total child count to an
 * OnSelectListener. The cancel button dismisses the dialog, and tapping outside it does the same.
 */
package com.pelritec.ypk.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.pelritec.ypk.R;
import com.pelritec.ypk.utils.OtherUtils;

public class DeliverySelectView extends Dialog {

	OnSelectListener onSelectListener;

	public DeliverySelectView(Context context) {
		super(context, R.style.ThemeDialogCustom);
		init();
	}

	private void init() {
		setupViews();
		setupListener();
	}

	private void setupViews() {
		setContentView(R.layout.dialog_delivery_select);
		setCanceledOnTouchOutside(true);
		// The width fills the screen, the height wraps its content, and the dialog sits at the
		// bottom.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	private void setupListener() {
		findViewById(R.id.btn_dialog_delivery_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout itemContent = (LinearLayout) OtherUtils.findViewById(this, R.id.items_delivery);
		// The count is captured once, so children added later get no listener, and every callback
		// reports this same size.
		final int childCount = itemContent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View item = itemContent.getChildAt(i);
			// Each click listener is built with its own child index, which getPosition returns
			// later.
			item.setOnClickListener(new OnItemClickListener(i) {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set after construction.
					// Selecting does not dismiss the dialog.
					if(onSelectListener!=null){
						onSelectListener.onItemSelected(DeliverySelectView.this, getPosition(), childCount);
					}
				}
			});
		}
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.onSelectListener = listener;
	}

	public interface OnSelectListener {

		public void onItemSelected(DeliverySelectView dialog, int position, int size);
	}

	/**
	 * Holds the fixed index of the item it was attached to.
	 */
	public static abstract class OnItemClickListener implements View.OnClickListener {

		private int position;

		public OnItemClickListener(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
	}
}
