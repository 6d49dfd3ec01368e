/*
 * Shows a flash-sale panel inflated from layout_snap_up, with a countdown phase, a selling phase
 * with a sold/total progress bar, and an ended phase. Callers run startCountDown first. When the
 * clock reports completion, the view switches itself to the selling phase with startSnapUp and
 * then notifies the OnSnapUpStartListener. The sold and total counts are kept in fields, so either
 * setter may run first, and both refresh the same "已抢购 sold/total 件" text. stopSnapUp moves the
 * panel to the ended phase.
 */
package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritec.ypk.R;

public class SnapUpView extends RelativeLayout {
    TextView snapUpEndText;
    TextView endInfoText;
    TextView originPriceText;
    TextView snapUpPrice;
    TextView stateText;
    TextView snapUpDetailText;
    CountdownClock clock;
    ProgressBar snapUpProgress;
    /**
     * Both counts start at 0, so the text reads 0/0 until the setters run.
     */
    private int totalCount = 0;
    private int snapUpCount = 0;
    private OnSnapUpStartListener listener;

    public SnapUpView(Context context) {
        super(context);
        inflate(getContext(), R.layout.layout_snap_up, this);
        init();
    }

    public SnapUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.layout_snap_up, this);
        init();
    }

    public SnapUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.layout_snap_up, this);
        init();
    }

    /**
     * Runs after inflate in each constructor, so the child views exist when they are looked up by
     * id.
     */
    private void init() {
        snapUpEndText = (TextView) findViewById(R.id.tv_snap_up_end);
        endInfoText = (TextView) findViewById(R.id.tv_snap_up_end_info);
        originPriceText = (TextView) findViewById(R.id.tv_snap_up_origin_price);
        snapUpPrice = (TextView) findViewById(R.id.tv_snap_up_price);
        stateText = (TextView) findViewById(R.id.tv_info_label);
        snapUpDetailText = (TextView) findViewById(R.id.tv_snap_up_detail);
        clock = (CountdownClock) findViewById(R.id.cc_clock);
        snapUpProgress = (ProgressBar) findViewById(R.id.pb_snap_up);
        clock.setOnCountDownCompleteListener(new CountdownClock.OnCountDownCompleteListener() {

            @Override
            public void onComplete() {
                // The panel switches before the listener runs, so the listener sees the selling
                // phase already shown.
                startSnapUp();
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    public void setOnSnapUpStartListener(OnSnapUpStartListener listener) {
        this.listener = listener;
    }

    public void setSnapUpOriginPrice(float price) {
        // The float is turned into text as Java prints it, so 10f shows as "¥10.0" and 9.9f as
        // "¥9.9". The padding spaces also fall inside the strikethrough.
        SpannableString ss = new SpannableString(" \u00A5" + price + " ");
        ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        originPriceText.setText(ss);
    }

    public void setSnapUpPrice(float price) {
        SpannableString ss = new SpannableString("\u00A5" + price);
        // Only the first character, the yuan sign, is drawn at 60% of the text size.
        ss.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        snapUpPrice.setText(ss);
    }

    public void setSnapUpTotalCount(int count) {
        totalCount = count;
        // The total becomes the progress bar's maximum, and setSnappedUpCount's progress is
        // measured against it.
        snapUpProgress.setMax(count);
        snapUpDetailText.setText(String.format("已抢购 %d/%d 件", snapUpCount, totalCount));
    }

    public void setSnappedUpCount(int count) {
        snapUpCount = count;
        snapUpProgress.setProgress(snapUpCount);
        snapUpDetailText.setText(String.format("已抢购 %d/%d 件", snapUpCount, totalCount));
    }

    public void startCountDown(long from, long start) {
        stateText.setText("秒杀倒计时");
        // The clock is given the difference of the two times: from 1000 and start 61000 give
        // 60000.
        clock.setTime(start - from);
        clock.start();
    }

    public void startSnapUp() {
        stateText.setText("疯狂秒杀中");
        clock.setVisibility(GONE);
        snapUpDetailText.setVisibility(VISIBLE);
        snapUpProgress.setVisibility(VISIBLE);
        snapUpDetailText.setText(String.format("已抢购 %d/%d 件", snapUpCount, totalCount));
    }

    /**
     * Hides the selling-phase views and shows the end messages, without changing the clock's
     * visibility.
     */
    public void stopSnapUp() {
        stateText.setVisibility(GONE);
        snapUpDetailText.setVisibility(GONE);
        snapUpProgress.setVisibility(GONE);
        snapUpEndText.setVisibility(VISIBLE);
        endInfoText.setVisibility(VISIBLE);
        snapUpEndText.setText(R.string.snap_up_end);
        endInfoText.setText(R.string.wait_for_next);
    }

    public interface OnSnapUpStartListener {
        void onStart();
    }

}
