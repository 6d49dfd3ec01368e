/*
 * Bottom share sheet offering five targets in a grid. The constructors build a ShareDemo, either
 * plain or from a product, and init then inflates the layout, configures the window, hands the
 * ShareDemo to ShareManager and shows the dialog itself. A grid tap dispatches on the item id
 * either to a ShareManager share code or to copying the target URL, and each action dismisses.
 * Product sharing requires login. dismiss tears down ShareManager and clears the stored context
 * and ShareDemo, and onShow starts an icon animation.
 */
package com.pelritec.ypk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.local.ShareDemo;
import com.pelritec.ypk.manager.ShareManager;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.adapter.ShareAdapter;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.AnimatorPlayer;
import com.pelritec.ypk.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnShowListener {
    ShareAdapter mAdapter;
    private Context mContext;
    private boolean isProductShare = false;
    private ShareDemo shareDemo;
    private int leftCount = 0;
    private List<ImageView> imgList;
    private AnimatorPlayer mAnimPlayer;

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    public ShareDialog(Context context) {
        this(context, R.style.ThemeDialogCustom);
        mContext = context;
        isProductShare = false;
        shareDemo = new ShareDemo(mContext);
        init(shareDemo);
    }

    public ShareDialog(Context context, CXProduct product) {
        this(context, R.style.ThemeDialogCustom);
        isProductShare = true;
        mContext = context;
        isProductShare = true;
        // When the user is not logged in the constructor returns before shareDemo is built or init
        // runs, so the dialog gets no content and is not shown.
        if (isProductShare && !checkUserLogin(context)) return;
        shareDemo = new ShareDemo(mContext, product);
        lookUpMyInventory(product);
    }

    /**
     * BadTokenException is thrown when the owning activity's window is no longer valid; it is
     * caught and logged, and the dialog simply does not appear.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the login state; when logged out it opens UiLoginActivity if the context is a
     * BaseActivity, otherwise it shows a toast through the application context.
     */
    private boolean checkUserLogin(Context context) {
        if (!App.hasLogin()) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).toActivity(UiLoginActivity.class);
            } else {
                Toast.makeText(App.getInstance(), "请先登录", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delegates to init using the shareDemo that the product constructor has just built.
     */
    private void lookUpMyInventory(CXProduct product) {
            init(shareDemo);
    }

    /**
     * mContext must be an Activity because of the cast below, and ShareManager is initialised with
     * this shareDemo before show is called at the end.
     */
    public void init(ShareDemo shareDemo) {
        setCanceledOnTouchOutside(true);
        setOnShowListener(this);
        View content = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_share, null);
        setContentView(content);
        GridView mShareList = (GridView) content.findViewById(R.id.gv_share_list);
        ImageView cancel = (ImageView) content.findViewById(R.id.btn_cancel);
        // The adapter receives the types in the order 2, 3, 0, 1, 4; onItemClick dispatches on the
        // id the adapter reports for each cell.
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(2);
        typeList.add(3);
        typeList.add(0);
        typeList.add(1);
        typeList.add(4);
        mAdapter = new ShareAdapter(typeList);
        mShareList.setOnItemClickListener(this);
        mShareList.setAdapter(mAdapter);
        Window window = getWindow();
        window.setLayout(OtherUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(content);
        ShareManager.getInstance().init(mContext, shareDemo);
        show();
    }

    //Weibo
    public void aq_share_to_weibo() {
        // Each share method passes the same code as the onItemClick case that calls it, for
        // example id 1 leads to share(1).
        ShareManager.getInstance().share(1);
        dismiss();
    }

    //Wechat
    public void aq_share_to_wechat() {
        ShareManager.getInstance().share(2);
        dismiss();
    }

    //Friends
    public void aq_share_to_friends() {
        ShareManager.getInstance().share(3);
        dismiss();
    }

    //QQ
    public void aq_share_to_qq() {
        ShareManager.getInstance().share(0);
        dismiss();
    }

    public void aq_clip() {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Activity.CLIPBOARD_SERVICE);
        // Copies the ShareDemo's target URL as plain text, then confirms with a toast.
        ClipData contactText = ClipData.newPlainText("contactText", shareDemo.getTargetUrl());
        cm.setPrimaryClip(contactText);
        Toast.makeText(mContext, "复制链接成功", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After the manager is destroyed, mContext and shareDemo are nulled, so aq_clip and init
        // cannot be used on this instance again.
        ShareManager.getInstance().destroy();
        shareDemo = null;
        mContext = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Switches on the row id l rather than the position i, so actions follow the adapter's
        // ids; any id outside 0 to 4 does nothing.
        switch ((int) l) {
            case 0:
                aq_share_to_qq();
                break;
            case 1:
                aq_share_to_weibo();
                break;
            case 2:
                aq_share_to_wechat();
                break;
            case 3:
                aq_share_to_friends();
                break;
            case 4:
                aq_clip();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The animation runs only on Honeycomb (API 11) or later, where property animators are
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The player is created once from the adapter's icon views and replayed on every later
            // show.
            if (mAnimPlayer == null) {
                mAnimPlayer = AnimatorPlayer.getInstance(mAdapter.getImageIcon().toArray(new ImageView[5]), 0);
            }
            mAnimPlayer.play();
        }
    }
}
