/*
 * Builds a screen-wide option sheet anchored to the bottom, with one tappable row per caption and
 * a separate cancel block beneath. The constructor creates the vertical root layout and calls
 * init, which sizes the window and fills it. Each row comes from makeItem: tapping it dismisses
 * the dialog and then calls the listener at the same index. Each row and its text view are
 * recorded in two lists that the getters expose. The cancel row only dismisses.
 */
package com.pelritec.ypk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomDialog extends Dialog {
    private Activity activity;
    private LinearLayout popView;
    private ArrayList<View> contentViewItems;
    private ArrayList<View> textViewItems;

    /**
     * Both activity and popView must be set before init runs, because init reads both to inflate
     * rows and set the content view.
     */
    public CustomDialog(Activity act, List<String> strs, List<OnPopupItemClickListener> listeners) {
        this(act, R.style.ThemeDialogCustom);
        activity = act;
        popView = new LinearLayout(act);
        popView.setOrientation(LinearLayout.VERTICAL);
        init(strs, listeners);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    private void init(List<String> strs, List<OnPopupItemClickListener> listeners) {
        setContentView(popView);
        setCanceledOnTouchOutside(true);
        getWindow().setLayout(OtherUtils.getScreenWidth(activity), LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent));
        getWindow().setGravity(Gravity.BOTTOM);
        contentViewItems = new ArrayList<View>();
        textViewItems = new ArrayList<View>();
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        // items are only built when every text has a matching listener
        if (strs != null && listeners != null && strs.size() == listeners.size()) {
            for (int i = 0; i < strs.size(); i++) {
                makeItem(strs.get(i), listeners.get(i), ll);
                // Hides the divider on the first row so no line sits above the top option; index i
                // is valid because makeItem has just appended that row to contentViewItems.
                if (i == 0) {
                    AQuery aq = new AQuery(contentViewItems.get(i));
                    aq.id(R.id.divider).gone();
                }
            }
        }

        LinearLayout ll_cancel = new LinearLayout(activity);
        ll_cancel.setOrientation(LinearLayout.VERTICAL);
        makeCancelView("取消", ll_cancel);

        popView.addView(ll);
        popView.addView(ll_cancel);
    }

    private void makeItem(String text, final OnPopupItemClickListener listener, LinearLayout ll) {
        View v = activity.getLayoutInflater().inflate(R.layout.item_popupwindow, null);
        TextView item_id = (TextView) v.findViewById(R.id.item_id);
        item_id.setText(text);
        int padding = OtherUtils.dip2px(activity, 1);
        // The container's 1dp padding and background are reapplied on every call with the same
        // values, so the result does not depend on the number of items.
        ll.setPadding(padding, padding, padding, padding);
        ll.setBackgroundResource(R.drawable.popupwindow_bg);
        v.setBackgroundResource(R.drawable.selector_popup_item);
        // 设置按钮监听
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissal happens before the listener runs, so a listener can open another
                // dialog without this one still on screen.
                CustomDialog.this.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        contentViewItems.add(v);
        textViewItems.add(item_id);
        ll.addView(v);
    }

    private void makeCancelView(String text, LinearLayout ll) {
        View v = activity.getLayoutInflater().inflate(R.layout.item_popupwindow, null);
        // Unlike option rows, the cancel row hides its divider unconditionally because it is the
        // only row in its block.
        v.findViewById(R.id.divider).setVisibility(View.GONE);
        TextView item_id = (TextView) v.findViewById(R.id.item_id);
        item_id.setText(text);
        int padding = OtherUtils.dip2px(activity, 1);
        ll.setPadding(padding, padding, padding, padding);
        ll.setBackgroundResource(R.drawable.popupwindow_bg);
        v.setBackgroundResource(R.drawable.selector_popup_item);
                // 设置按钮监听
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomDialog.this.dismiss();
            }
        });
        ll.addView(v);
        // The 8dp top margin separates the cancel block from the option block inside popView.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int dip = OtherUtils.dip2px(activity, 8);
        lp.setMargins(0, dip, 0, 0);
        ll.setLayoutParams(lp);
    }

    /**
     * Returns the dialog's own list rather than a copy, so callers can restyle rows after
     * construction; it is empty when no items were built.
     */
    public ArrayList<View> getTextViewItems() {
        return textViewItems;
    }

    public ArrayList<View> getContentViewItems() {
        return contentViewItems;
    }

    public interface OnPopupItemClickListener {
        public void onClick();
    }
}
