/*
 * A horizontal hh:mm:ss countdown built from three TextViews and two colon separators, styled from
 * XML attributes. A single-thread scheduler fires once per second. It posts update() to the UI
 * thread, and update() shows the remaining time and then subtracts one second. Once less than a
 * second is left, each tick calls the completion listener for as long as the clock is started.
 * setTime sets the remaining time, start begins ticking from zero delay, and stop shuts the
 * scheduler down.
 */
package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CountdownClock extends LinearLayout {
	/**
	 * Remaining time in milliseconds, lowered by 1000 per tick.
	 */
	private long countDownTime = 0;

	private int textColor = 0;
	private int backgroundColor = 0;
	private int separatorColor = 0;
	
	private float textSize = 0;
	
	/**
	 * Seconds per minute and minutes per hour.
	 */
	private final int TIME_SCALE=60;
	
	private ScheduledExecutorService scheduledService;
	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;
	Runnable runnable;
	Calendar mCalendar;

	private OnCountDownCompleteListener listener;

	private boolean isStarted=false;

	/**
	 * Field initialisers run before the constructor body, so these paddings are ready when
	 * initClock builds the text views.
	 */
	int padding = OtherUtils.dip2px(getContext(), 4);
	int paddingVertical = OtherUtils.dip2px(getContext(), 4);
	int paddingHorizontal = OtherUtils.dip2px(getContext(), 4);

	public interface OnCountDownCompleteListener {
		public void onComplete();
	}

	public CountdownClock(Context context) {
		super(context);
		initClock(context,null);
	}

	public CountdownClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context, attrs);
	}

	private void initClock(final Context context, AttributeSet attrs) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		// With null attrs, as from the one-argument constructor, every value falls back to its
		// default.
		TypedArray styleAttr = context.obtainStyledAttributes(attrs, R.styleable.CountdownClock);

		textColor = styleAttr.getColor(R.styleable.CountdownClock_cdc_1_textColor,
				getResources().getColor(android.R.color.black));

		backgroundColor =
				styleAttr.getColor(R.styleable.CountdownClock_cdc_2_backgroundColor,
						getResources().getColor(android.R.color.transparent));

		separatorColor =
				styleAttr.getColor(R.styleable.CountdownClock_cdc_3_separatorColor,
						getResources().getColor(android.R.color.black));

		// The default is 20 in pixels, because the size is applied with COMPLEX_UNIT_PX.
		textSize=styleAttr.getDimension(R.styleable.CountdownClock_cdc_4_textSize, 20f);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		hourText = new TextView(getContext());
		hourText.setBackgroundColor(backgroundColor);
		hourText.setTextColor(textColor);
		hourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		hourText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

		minuteText = new TextView(getContext());
		minuteText.setBackgroundColor(backgroundColor);
		minuteText.setTextColor(textColor);
		minuteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		minuteText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

		secondText = new TextView(getContext());
		secondText.setBackgroundColor(backgroundColor);
		secondText.setTextColor(textColor);
		secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		secondText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

		addView(hourText);
		addView(createSeparator());
		addView(minuteText);
		addView(createSeparator());
		addView(secondText);

		hourText.setText("00");
		minuteText.setText("00");
		secondText.setText("00");
		
		// Created here so that start() and stop() always find a non-null scheduler.
		scheduledService = Executors.newSingleThreadScheduledExecutor();
		runnable = new Runnable() {

			@Override
			public void run() {
				// The scheduler thread must not touch views, so the update is posted to the UI
				// thread.
				post(new Runnable() {

					@Override
					public void run() {
						update();
					}
				});
			}

		};
		// With countDownTime still 0 and no listener set, this only leaves the 00:00:00 text.
		update();
	}

	private TextView createSeparator() {
		TextView separator = new TextView(getContext());
		separator.setTextColor(separatorColor);
		separator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		separator.setPadding(padding, 0, padding, 0);
		separator.setText(":");
		return separator;
	}

	/**
	 * The display does not change until the next tick.
	 */
	public void setTime(long mills) {
		countDownTime = mills;
	}

	public void start() {
	    isStarted=true;
		// Replacing any previous scheduler keeps a single ticker when start() is called twice.
		if(!scheduledService.isShutdown()){
			scheduledService.shutdown();
		}
		scheduledService = Executors.newSingleThreadScheduledExecutor();
		// A zero initial delay shows the full time at once, because update displays before it
		// subtracts.
		scheduledService.scheduleAtFixedRate(runnable, 0, 1, TimeUnit.SECONDS);
	}

	public void stop() {
		isStarted=false;
		if(scheduledService!=null){
			scheduledService.shutdown();
		}
	}

	private void update() {
		// Example: 3,725,000 ms gives 3725 s, which splits into hour 1, remainder 125, minute 2
		// and second 5. The display reads 01:02:05, and 3,724,000 ms remain.
		if (countDownTime >= 1000) {
			int time = (int) (countDownTime / 1000);
			int hour = time / (TIME_SCALE * TIME_SCALE);
			time %= (TIME_SCALE * TIME_SCALE);
			int minute = time / TIME_SCALE;
			int second = time % TIME_SCALE;
			hourText.setText(format(hour));
			minuteText.setText(format(minute));	
			secondText.setText(format(second));
			countDownTime -= 1000;
		} else {
			// The scheduler keeps running after zero is reached, so the listener fires on every
			// tick until stop() is called.
			if (listener != null&&isStarted) {
				listener.onComplete();
			}
		}
	}

	/**
	 * Pads single digits to two. Values of 100 or more, such as large hour counts, print in full.
	 */
	private String format(int time) {
		String result;
		if (time < 10) {
			result = "0" + time;
		} else {
			result = time + "";
		}
		return result;
	}

	public void setOnCountDownCompleteListener(OnCountDownCompleteListener listener) {
		this.listener = listener;
	}
}
