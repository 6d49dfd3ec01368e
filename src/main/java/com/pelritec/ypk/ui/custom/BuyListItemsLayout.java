/*
 * A LinearLayout that shows every item of a BaseAdapter at once, with no scrolling or recycling.
 * It keeps one child view per position in a cache. It rebuilds from the adapter whenever the
 * adapter reports a change. Positions past the current count are hidden rather than removed, so
 * they can be reused when the count grows again.
 */
package com.pelritec.ypk.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class BuyListItemsLayout extends LinearLayout {

	/**
	 * Child view per adapter position. Keys run 0..n-1 because notifyDataSetChanged fills them in
	 * order.
	 */
	private SparseArray<View> items = new SparseArray<>(5);
	private BaseAdapter adapter;
	/**
	 * Both change and invalidation trigger a full refresh of every position.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetChanged();
		}
	};

	public BuyListItemsLayout(Context context) {
		super(context);
	}

	public BuyListItemsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuyListItemsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BuyListItemsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Registering before calling adapter.notifyDataSetChanged makes the observer fire at once, so
	 * the children are built immediately. The adapter must not be null.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(mDataSetObserver);
		adapter.notifyDataSetChanged();
	}

	public View getItem(int pos) {
		// The cached view is passed back as convertView. A view the adapter returns in its place
		// (or the first view of a position) takes its place in the layout.
		View cached = items.get(pos);
		View item = adapter.getView(pos, cached, this);
		items.put(pos, item);
		if (item != cached) {
			removeView(cached);
			// Inserting at index pos keeps child order equal to adapter order.
			addView(item, pos);
		}
		return items.get(pos);
	}

	/**
	 * Example: the count drops from 5 to 3. Positions 0 to 2 are refreshed and shown, and the
	 * cached views at 3 and 4 are set GONE. The cache still holds 5 entries, so len stays 5.
	 */
	public void notifyDataSetChanged() {
		int size = adapter.getCount();
		for (int i = 0; i < size; i++) {
			getItem(i).setVisibility(VISIBLE);
		}

		int len = items.size();
		for (int i = size; i < len; i++) {
			View view = items.get(i);
			if (view != null) {
				view.setVisibility(GONE);
			}
		}
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

}
