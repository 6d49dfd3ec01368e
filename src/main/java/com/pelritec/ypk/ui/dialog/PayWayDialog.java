/*
 * Shows a full-width payment picker at the bottom of the screen. Selection events from
 * PaySelectView are stored in payType, and the pay button passes that value to the registered
 * OnPayListener and dismisses. Each call to show resets the selector to its first item.
 */
package com.pelritec.ypk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.custom.PaySelectView;

public class PayWayDialog extends Dialog {

    private PaySelectView selectView;
    /**
     * Holds the id last reported by the selector; stays 0 until a selection event arrives.
     */
    private int payType = 0;
    private OnPayListener listener;

    public PayWayDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    protected PayWayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public PayWayDialog(Context context) {
        this(context, R.style.ThemeDialogCustom);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.content_pay_way, null);
        setContentView(rootView);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        // pay selector
        selectView = (PaySelectView) rootView.findViewById(R.id.pay_service_list);
        selectView.setOnSelectListener(new PaySelectView.OnSelectListener() {
            @Override
            public void onSelect(int id) {
                payType = id;
            }
        });

        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered the pay button does nothing and the dialog stays
                // open.
                if (null != listener) {
                    listener.onPay(payType);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the selector is reset to its first item every time the dialog
        // appears, not only on first display.
        selectView.setCurrentItem(0);
    }

    public void setOnPayListener(OnPayListener listener) {
        this.listener = listener;
    }

    public interface OnPayListener {
        public void onPay(int type);
    }
}
