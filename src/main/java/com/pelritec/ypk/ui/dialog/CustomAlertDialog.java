/*
 * Centred alert dialog with an optional title, a message and two text buttons. Each button runs
 * its optional listener and then dismisses. The long constructor stores all texts and listeners,
 * then init inflates, binds and shows the dialog at once, so creating an instance is enough to
 * display it.
 */
package com.pelritec.ypk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.utils.OtherUtils;

public class CustomAlertDialog extends Dialog {

    public interface OnClickListener {
        void onClick();
    }

    private String title, content, left, right;

    private OnClickListener leftListener, rightListener;


    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomAlertDialog(@NonNull Context context,
                             @Nullable String title,
                             @NonNull String content,
                             @Nullable String left,
                             @Nullable String right,
                             @Nullable OnClickListener leftListener,
                             @Nullable OnClickListener rightListener) {
        // Applies the alert theme first; the fields are assigned before init because init reads
        // every one of them.
        this(context, R.style.AppTheme_AlertDialog);
        this.title = title;
        this.content = content;
        this.left = left;
        this.right = right;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        init(context);
    }


    private void init(Context context) {
        setCancelable(true);
        // The cast requires an Activity context; passing any other Context throws
        // ClassCastException.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_custom_alert, null);
        setContentView(view);
        AQuery aQuery = new AQuery(view);
        aQuery.id(R.id.tv_title).text(title);
        aQuery.id(R.id.tv_content).text(content);
        aQuery.id(R.id.tv_left).text(left)
                .getTextView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs before dismiss; with a null listener, the button only
                        // closes the dialog.
                        if (leftListener != null)
                            leftListener.onClick();
                        dismiss();
                    }
                });
        aQuery.id(R.id.tv_right).text(content);
        // The right button's text is set to right, and its handler follows the same
        // listener-then-dismiss order as the left one.
        aQuery.id(R.id.tv_right).text(right)
                .getTextView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rightListener != null)
                            rightListener.onClick();
                        dismiss();
                    }
                });

        Window window = getWindow();
        // Width is the screen width minus 150 px and height wraps the content. The window
        // background is made transparent, so only the inflated layout draws the dialog's look.
        window.setLayout(OtherUtils.getScreenWidth(getContext()) - 150, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        show();
    }
}
