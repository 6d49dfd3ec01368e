/*
 * Shows a bottom sheet where the user sets how many units of a product to deliver. The dialog
 * works on the object returned by clone() of the given CXDeliveryInfo, not on the passed one. The
 * constructor inflates the layout, binds the product avatar, name and price range, passes the
 * clone to a DeliveryPatternAdapter for the list, and shows the dialog itself. Closing by the
 * cancel button, by back-press cancellation or by confirming all go through the overridden
 * dismiss. It calls onConfirm with the clone when the confirm flag was set, and onCancel
 * otherwise.
 */
package com.pelritec.ypk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.local.CXDeliveryInfo;
import com.pelritec.ypk.ui.adapter.DeliveryPatternAdapter;
import com.pelritec.ypk.utils.OtherUtils;

public class ChooseDeliverNumDialog extends Dialog {

    private Context mContext;

    private AQuery aQuery;

    /**
     * The same instance goes to the adapter and to onConfirm, and the confirm check reads its
     * count, so whatever the list changes is what gets validated and returned.
     */
    private CXDeliveryInfo newCXDeliveryInfo;

    ResultListener mResultListener;

    DeliveryPatternAdapter mDeliveryPatternAdapter;

    public ChooseDeliverNumDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface ResultListener{
        public void onConfirm(CXDeliveryInfo cxDeliveryInfo);
        public void onCancel();
    }


    public ChooseDeliverNumDialog(Context context, CXDeliveryInfo cxDeliveryInfo, ResultListener resultListener) {
        // Delegates to the theme constructor first, then assigns the fields, because init reads
        // mContext, the clone and the listener.
        this(context, R.style.ThemeDialogCustom);
        mContext = context;
        newCXDeliveryInfo = (CXDeliveryInfo) cxDeliveryInfo.clone();
        mResultListener = resultListener;
        init();
    }

    private void init() {
        setCancelable(true);
        // The cast means this constructor needs an Activity context; any other Context type throws
        // ClassCastException here.
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.type_select_sheet, null);
        setContentView(view);
        aQuery = new AQuery(view);
        aQuery.id(R.id.iv_avatar).image(newCXDeliveryInfo.getInventory().getProduct().getOrderAvatar());
        aQuery.id(R.id.tv_name).text(newCXDeliveryInfo.getInventory().getProduct().getName());
        aQuery.id(R.id.tv_price_range).text(String.format("¥ %s - ¥ %s", newCXDeliveryInfo.getInventory().getProduct().getMinPrice(), newCXDeliveryInfo.getInventory().getProduct().getMaxPrice()));
        ListView listView = (ListView) aQuery.id(R.id.nslv_select_type_list).getView();
        mDeliveryPatternAdapter = new DeliveryPatternAdapter(newCXDeliveryInfo);
        listView.setAdapter(mDeliveryPatternAdapter);
        aQuery.id(R.id.btn_cancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        aQuery.id(R.id.tv_action_deliver).text("确定").clicked(new View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View v) {
                                                                             // refuse counts below the product's minimal deliver count
                                                                             if (newCXDeliveryInfo.getInventory().getProduct().getMinimalDeliverCount() != 0 && newCXDeliveryInfo.getCount() < newCXDeliveryInfo.getInventory().getProduct().getMinimalDeliverCount()) {
                                                                                 // The string resource is a format string that
                                                                                 // receives the minimal deliver count; the dialog
                                                                                 // stays open so the user can change the count and
                                                                                 // retry.
                                                                                 Toast.makeText(mContext, String.format(getContext().getString(R.string.less_than_min_delivery_num), newCXDeliveryInfo.getInventory().getProduct().getMinimalDeliverCount()), Toast.LENGTH_SHORT).show();
                                                                             } else {
                                                                                 // The flag must be set before dismiss, because
                                                                                 // dismiss reads it to choose between onConfirm and
                                                                                 // onCancel.
                                                                                 confirm = true;
                                                                                 dismiss();
                                                                             }
                                                                         }
                                                                     }
        );
        Window window = getWindow();
        // Full screen width and content height, anchored to the bottom edge.
        window.setLayout(OtherUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // The dialog shows itself from the constructor, so callers only need to construct it.
        show();

    }

    /**
     * The initializer runs right after the superclass constructor and before any constructor body,
     * so the flag is already false when init runs. Only a confirm that passes the minimum check
     * sets it to true.
     */
    private boolean confirm = false;

    @Override
    public void dismiss() {
        // The superclass dismiss runs first, so the listener is called after the window has been
        // closed.
        super.dismiss();
        if (!confirm) {
            // Reached from the cancel button and from back-press cancellation, since
            // setCancelable(true) lets Dialog cancel, and cancel dismisses.
            mResultListener.onCancel();
        } else {
            mResultListener.onConfirm(newCXDeliveryInfo);
        }
    }
}
