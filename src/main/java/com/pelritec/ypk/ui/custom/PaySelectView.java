/*
 * A payment-method picker inflated from content_select_pay, with one row for each of the constants
 * WECHAT, ALIPAY and BANKCARD. A tap on a row goes through onClick to setCurrentItem, which shows
 * that row's tick, tints its logo, greys the other two logos and then reports the choice to the
 * OnSelectListener. WECHAT is selected during construction, before any listener can be set, so
 * that first selection is never reported.
 */
package com.pelritec.ypk.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelritec.ypk.R;

/**
 * Three-way payment choice. currentItem holds the selected constant, and exactly one tick is
 * visible for a known value.
 */
public class PaySelectView extends LinearLayout implements View.OnClickListener {
	/**
	 * Plain int codes passed to setCurrentItem and onSelect; only equality is used, not their
	 * order.
	 */
	public static final int BANKCARD = 2;
	public static final int WECHAT = 0;
	public static final int ALIPAY = 1;
	
    ImageView tickWechat;
    ImageView tickAlipay;
    ImageView tickBankcard;

    ImageView logoWechat;
    ImageView logoAlipay;
    ImageView logoBankcard;

    RelativeLayout btnPayAlipay;
    RelativeLayout btnPayWechat;
    RelativeLayout btnPayBankcard;

    /**
     * Kept in step by setCurrentItem; onClick compares taps against it.
     */
    private int currentItem = WECHAT;

    private OnSelectListener listener;

    public PaySelectView(Context context) {
        super(context);
        init(context);
    }

    public PaySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates with this view as the parent, so the layout's views become children and
        // findViewById works right away.
        LayoutInflater.from(context).inflate(R.layout.content_select_pay, this);

        initView();
        initListener();

        setCurrentItem(WECHAT);
    }

    private void initView() {
        tickWechat = (ImageView) findViewById(R.id.iv_tick_wechat);
        tickAlipay = (ImageView) findViewById(R.id.iv_tick_alipay);
        tickBankcard = (ImageView) findViewById(R.id.iv_tick_bank);
        logoWechat = (ImageView) findViewById(R.id.iv_logo_wechat);
        logoAlipay = (ImageView) findViewById(R.id.iv_logo_alipay);
        logoBankcard = (ImageView) findViewById(R.id.iv_logo_bank);
        btnPayWechat = (RelativeLayout) findViewById(R.id.btn_pay_wechat);
        btnPayAlipay = (RelativeLayout) findViewById(R.id.btn_pay_alipay);
        btnPayBankcard = (RelativeLayout) findViewById(R.id.btn_pay_bank);

    }

    private void initListener() {
        btnPayAlipay.setOnClickListener(this);
        btnPayWechat.setOnClickListener(this);
        btnPayBankcard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_wechat:
                // Tapping the row that is already chosen does nothing, so the listener is not
                // called twice for one choice; calling setCurrentItem directly always notifies.
                if (currentItem != WECHAT) {
                    setCurrentItem(WECHAT);
                }
                break;
            case R.id.btn_pay_alipay:
                if (currentItem != ALIPAY) {
                    setCurrentItem(ALIPAY);
                }
                break;
            case R.id.btn_pay_bank:
                if (currentItem != BANKCARD) {
                    setCurrentItem(BANKCARD);
                }
                break;
        }
    }

    /**
     * Returns this for chaining; setting a listener does not report the current choice.
     */
    public PaySelectView setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;

        return this;
    }

    public PaySelectView setCurrentItem(int index) {
        // Stored before the switch, so an unknown index is kept in currentItem while the ticks,
        // tints and listener stay as they were.
        currentItem = index;

        switch (currentItem) {
            case ALIPAY:
                tickAlipay.setVisibility(View.VISIBLE);
                tickBankcard.setVisibility(View.GONE);
                tickWechat.setVisibility(View.GONE);
                // Each case tints all three logos, so the result depends only on the new index and
                // not on the previous one.
                logoWechat.setColorFilter(getResources().getColor(R.color.half_grey));
                logoAlipay.setColorFilter(getResources().getColor(
                        android.R.color.holo_blue_light));
                logoBankcard.setColorFilter(getResources().getColor(R.color.half_grey));
                if (listener != null) {
                    listener.onSelect(ALIPAY);
                }
                break;
            case BANKCARD:
                tickAlipay.setVisibility(View.GONE);
                tickBankcard.setVisibility(View.VISIBLE);
                tickWechat.setVisibility(View.GONE);
                logoWechat.setColorFilter(getResources().getColor(R.color.half_grey));
                logoAlipay.setColorFilter(getResources().getColor(R.color.half_grey));
                logoBankcard.setColorFilter(getResources().getColor(R.color.darker_blue));
                if (listener != null) {
                    listener.onSelect(BANKCARD);
                }
                break;
            case WECHAT:
                tickAlipay.setVisibility(View.GONE);
                tickBankcard.setVisibility(View.GONE);
                tickWechat.setVisibility(View.VISIBLE);
                logoWechat.setColorFilter(getResources().getColor(R.color.darker_green));
                logoAlipay.setColorFilter(getResources().getColor(R.color.half_grey));
                logoBankcard.setColorFilter(getResources().getColor(R.color.half_grey));
                if (listener != null) {
                    listener.onSelect(WECHAT);
                }
                break;
            default:
                break;

        }

        return this;
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }
}
