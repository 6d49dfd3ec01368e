/*
 * An auto-advancing image banner built on ViewPager and backed by CyclePagerAdapter. setData or
 * setImageUrls loads the URLs, wires click listeners onto the adapter's views and binds the
 * CircleIndicator. Auto-scroll runs as a chain on AutoScrollHandler: each message advances one
 * page and schedules jumpNext after intervalTime, and jumpNext sends the next message while
 * isAutoScroll is set. Window detach cancels the pending jumpNext, and reattach restarts the
 * chain. The handler holds the pager only weakly.
 */
package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.pelritec.ypk.entity.cxobject.CXBanner;
import com.pelritec.ypk.ui.adapter.CyclePagerAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends ViewPager {
	/**
	 * Delay between automatic page advances, in milliseconds.
	 */
	private int intervalTime = DEFAULT_INTERVAL_TIME;
	public final static int DEFAULT_INTERVAL_TIME = 5000;
	private CyclePagerAdapter mAdapter;
	private boolean isAutoScroll = false;
	private AutoScrollHandler handler;
	private CircleIndicator indicator;
	private OnImageClickListener mListener;
	/**
	 * The same list instance is passed to the adapter, and setData clears and refills it in place.
	 */
	private List<String> mUrls = new ArrayList<String>();

	public CycleViewPager(Context context) {
		super(context);
		initialize(context);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		mAdapter = new CyclePagerAdapter(context);
		setAdapter(mAdapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebinding points the handler's weak reference at this instance before scheduling again.
		if (isAutoScroll && handler != null) {
			handler.rebindViewPager(this);
			// Detaching removed the pending tick, so the chain starts again one interval on.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(handler.jumpNext, intervalTime);
		}
	}

	/**
	 * Stop auto scroll when onDetachedFromWindow
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling the pending jumpNext breaks the chain while the pager is off screen.
		if (handler != null) {
			handler.removeCallbacks(handler.jumpNext);
		}
	}

	public void setAutoScroll(boolean flag) {
		// Passing false only clears the flag. The pending jumpNext sees it and stops sending.
		isAutoScroll = flag;
		if (isAutoScroll) {
			startAutoScroll();
		}
	}

	public void setImageClickListener(final OnImageClickListener listener) {
		mListener = listener;
		if (null != mAdapter) {
			// Each adapter view must be an ImageView. The click position is that view's index in
			// the adapter's view list.
			for (int i = 0; i < mAdapter.getViews().size(); i++) {
				final int position = i;
				((ImageView) mAdapter.getViews().get(i)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The field is read at click time, so the latest listener wins.
						if (mListener != null) {
							mListener.onImageClick(position);
						}
					}
				});
			}
		}
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	private void startAutoScroll() {
		if (handler == null) {
			handler = new AutoScrollHandler(this);
		}
		// A chain already running is dropped, so only one chain ticks.
		handler.removeCallbacksAndMessages(null);
		// The first message is sent at once, so the first advance happens immediately rather than
		// after one interval.
		handler.obtainMessage().sendToTarget();
	}

	public interface OnImageClickListener {
		public void onImageClick(int position);
	}

	public void setIndicator(CircleIndicator indicator) {
		this.indicator = indicator;
	}

	/**
	 * setIndicator must be called before setImageUrls or setData, or this dereferences null.
	 */
	private void bindIndicator() {
		indicator.setViewPager(this);
	}
	
	public void setInfinite(boolean flag){
		mAdapter.setInfinite(flag);
	}
	public boolean isInfinite(){
		return mAdapter.isInfinite();
	}
	 
	public void setImageUrls(List<String> urls){
		this.mUrls=urls;
		mAdapter.setUrlList(mUrls);
		mAdapter.notifyDataSetChanged();
		setImageClickListener(mListener);
		bindIndicator();
	}
	
	/**
	 * Shows the image urls of the banners that are not hidden.
	 * 
	 * @param advertisementList
	 *            banners to show
	 */
	public void setData(List<CXBanner> advertisementList) {
		mUrls.clear();
		for (CXBanner advertisement : advertisementList){
			if(!advertisement.isHide()){
				mUrls.add(advertisement.getAvatar());
			}
		}
		mAdapter.setUrlList(mUrls);
		setImageClickListener(mListener);
		if(mUrls.size()>1){
		    setCurrentItem(1, false);
		}else{
		    setCurrentItem(0);
		}
		bindIndicator();
	}

	public int getRealCount(){
	    // Counts the shown URLs, which may differ from the adapter's page count.
	    return mUrls.size();
	}

	/**
	 * Controlling viewpager speed by reflecting on the scroller of ViewPager
	 */
	private void setMyScroller() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new MyScroller(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scroller class to change the transition time
	 * 
	 */
	public class MyScroller extends Scroller {

		public MyScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The requested duration is ignored, so every page transition takes 500 ms.
			super.startScroll(startX, startY, dx, dy, 500);
		}
	}

	/**
	 * AutoScroll handler
	 */
	static class AutoScrollHandler extends Handler {

		WeakReference<CycleViewPager> reference;

		public AutoScrollHandler(CycleViewPager cycleViewPager) {
			reference = new WeakReference<CycleViewPager>(cycleViewPager);
		}

		private Runnable jumpNext = new Runnable() {
			@Override
			public void run() {
				// Checking isAutoScroll here ends the chain once auto-scroll is turned off.
				if (reference.get() != null && reference.get().isAutoScroll) {
					obtainMessage().sendToTarget();
				}
			}
		};

		public void rebindViewPager(CycleViewPager cycleViewPager) {
			if (reference != null) {
				reference.clear();
			}
			reference = new WeakReference<CycleViewPager>(cycleViewPager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CycleViewPager viewPager = reference.get();
			if (viewPager != null) {
				int currentPosition = viewPager.getCurrentItem();
				currentPosition++;
				// An exception while moving pages is printed so that the next tick is still
				// scheduled.
				try {
					viewPager.setCurrentItem(currentPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				postDelayed(jumpNext, viewPager.intervalTime);
			}
		}
	}

}
