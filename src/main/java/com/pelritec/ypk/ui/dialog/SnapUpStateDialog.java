/*
 * A transparent dialog 260dp wide that does not dim the screen behind it. Its layout holds three
 * panels: snapping up, success and failure. setState makes one of them visible and hides the other
 * two. Every constructor runs init, which inflates the layout and configures the window.
 */
package com.pelritec.ypk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.utils.OtherUtils;

public class SnapUpStateDialog extends Dialog {
    public static final int STATE_SNAPPING_UP = 0;
    public static final int STATE_SNAP_UP_SUCCESS = 1;
    public static final int STATE_SNAP_UP_FAILED = 2;
    View rootView;

    public SnapUpStateDialog(Context context) {
        super(context);
        init();
    }

    public SnapUpStateDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    protected SnapUpStateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_snap_up_state, null);
        setContentView(rootView);

        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // A dimAmount of 0 leaves the screen behind undarkened while the dialog is shown.
        p.dimAmount = 0f;
        window.setAttributes(p);
        // The width is converted from 260dp to pixels, so the dialog keeps the same physical size
        // across screen densities.
        window.setLayout(OtherUtils.dip2px(getContext(), 260), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * A value other than the three constants changes nothing; until the first call, panel
     * visibility comes from the layout file.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_SNAP_UP_FAILED:
                // Each chained id() call retargets the same AQuery to another view under rootView,
                // so all three panels are set in one statement.
                new AQuery(rootView).
                id(R.id.ll_state_snapping_up).gone().
                id(R.id.ll_state_snap_up_success).gone().
                id(R.id.ll_state_snap_up_failed).visible();
                break;
            case STATE_SNAP_UP_SUCCESS:
                new AQuery(rootView).
                id(R.id.ll_state_snapping_up).gone().
                id(R.id.ll_state_snap_up_success).visible().
                id(R.id.ll_state_snap_up_failed).gone();
                break;
            case STATE_SNAPPING_UP:
                new AQuery(rootView).
                id(R.id.ll_state_snapping_up).visible().
                id(R.id.ll_state_snap_up_success).gone().
                id(R.id.ll_state_snap_up_failed).gone();
                break;
        }
    }
}
