/*
 * Static helpers shared across screens for dialogs, screen metrics, formatting, order state texts,
 * the keyboard and small conversions. Every alertDialog overload ends in showAlert, which settles
 * the title, message and cancel button before building an AlertDialog. The only shared state is
 * the timestamp behind isFastDoubleClick, which every caller uses.
 */
package com.pelritec.ypk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelritec.ypk.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 常用的静态工具方法: 对话框、尺寸、格式化、键盘等
 */
public class OtherUtils {

    /**
     * Time of the last click that isFastDoubleClick let through, shared by every caller in the
     * process.
     */
    private static long lastClickTime;

    /**
     * 只有一个确定按钮的提示框
     */
    public static void alertDialog(Context context, String msg) {
        // No listeners are given, so only the positive button shows and it just closes the dialog.
        alertDialog(context, null, null, msg);
    }

    /**
     * 有确定事件时同时显示取消按钮 (neg 为 null 时取消只关闭对话框); msg 为 null 时显示默认的确认提示
     */
    public static void alertDialog(Context context, DialogInterface.OnClickListener pos,
                                   DialogInterface.OnClickListener neg, String msg) {
        alertDialog(context, pos, neg, null, msg);
    }

    public static void alertDialog(Context context, DialogInterface.OnClickListener pos,
                                   DialogInterface.OnClickListener neg, String title, String msg) {
        // Here the cancel button appears whenever pos is set, the dialog is cancelable, and the
        // positive text is the default confirm label.
        showAlert(context, pos, neg, pos != null, title, msg, true, "确定");
    }

    /**
     * 完整版本: 只有 neg 不为 null 时才显示取消按钮
     */
    public static void alertDialog(Context context, DialogInterface.OnClickListener pos,
                                   DialogInterface.OnClickListener neg, String title, String msg,
                                   boolean cancelable, String positiveText) {
        // Unlike the shorter overloads, only a non-null neg adds a cancel button.
        showAlert(context, pos, neg, neg != null, title, msg, cancelable, positiveText);
    }

    private static void showAlert(Context context, DialogInterface.OnClickListener pos,
                                  DialogInterface.OnClickListener neg, boolean withCancel,
                                  String title, String msg, boolean cancelable, String positiveText) {
        // When msg is missing, the title becomes the message and the title is dropped. With
        // neither, a dialog with pos gets the default delete confirmation and one without gets an
        // empty message.
        if (msg == null) {
            // 只给了标题 (如错误信息) 时把它当作内容; 什么都没有的确认框用默认提示
            msg = title != null ? title : (pos != null ? "确定要删除吗？" : "");
            title = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, pos);
        if (withCancel) {
            // A null neg still gives a working cancel button, since AlertDialog buttons close the
            // dialog after running their listener.
            builder.setNegativeButton("取消", neg);
        }
        builder.show();
    }

    /**
     * 创建 (不显示) 加载中的对话框, 内容里的 R.id.tv_message 显示 msg
     */
    public static AlertDialog makeLoadingDialog(Context context, String msg, boolean cancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        // A null msg hides the message view instead of showing empty text.
        if (msg == null) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(msg);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .create();
        // Touches outside never dismiss it, and back cancels it only when cancelable is true; the
        // caller must show the returned dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel; for example, 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Unchecked cast to whatever T the caller assigns to; a wrong type throws ClassCastException
     * at that assignment.
     */
    public static <T extends View> T findViewById(Activity activity, @IdRes int id) {
        return (T) activity.findViewById(id);
    }

    public static <T extends View> T findViewById(View view, @IdRes int id) {
        return (T) view.findViewById(id);
    }

    public static <T extends View> T findViewById(Dialog dialog, @IdRes int id) {
        return (T) dialog.findViewById(id);
    }

    /**
     * 500ms 内的再次点击返回 true
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // lastClickTime moves only on accepted clicks, so taps at 0, 300 and 600 ms give false,
        // true, false.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 保留 digits 位小数, 如 format(2, 12.5) = "12.50"
     */
    public static String format(int digits, double value) {
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    public static String getFormatTime(Date date) {
        // A null date formats as an empty string.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 订单状态的简短文字 (订单列表)
     *
     * @param type  订单类型 1入库 2应用发货 3网页购买
     * @param state 订单状态
     */
    public static String getStateShortText(Context context, int type, int state) {
        return context.getString(getStateTexts(type, state)[0]);
    }

    /**
     * 订单状态的详细文字 (订单详情)
     */
    public static String getStateLongText(Context context, int type, int state) {
        return context.getString(getStateTexts(type, state)[1]);
    }

    /** {简短, 详细} */
    private static int[] getStateTexts(int type, int state) {
        // Type 1 reads from the inbound table and every other type uses the delivery table; a
        // state missing from either falls back to the processing text.
        if (type == 1) {
            switch (state) {
                case 200:
                    return new int[]{R.string.inbound_state_stored, R.string.inbound_state_stored_long};
                case 201:
                    return new int[]{R.string.inbound_state_stored, R.string.inbound_state_no_refund_long};
                case 400:
                    return new int[]{R.string.inbound_state_refunding, R.string.auditing_and_wait};
                case 401:
                    return new int[]{R.string.inbound_state_refund_fail, R.string.inbound_state_refund_fail};
                case 402:
                    return new int[]{R.string.inbound_state_refunded, R.string.inbound_state_refunded_long};
            }
        } else {
            switch (state) {
                case 100:
                    return new int[]{R.string.delivery_state_waiting, R.string.delivery_state_waiting_long};
                case 101:
                    return new int[]{R.string.delivery_state_cancelled, R.string.delivery_state_cancelled};
                case 200:
                    return new int[]{R.string.delivered, R.string.delivery_state_delivered_long};
                case 301:
                    return new int[]{R.string.delivery_state_return_fail, R.string.delivery_state_return_fail};
                case 302:
                    return new int[]{R.string.delivery_state_return_pass, R.string.delivery_state_return_pass_long};
                case 501:
                    return new int[]{R.string.delivery_state_check_fail, R.string.delivery_state_check_fail};
            }
        }
        return new int[]{R.string.order_state_processing, R.string.order_state_processing};
    }

    /**
     * 银行卡号只显示后四位
     */
    public static String formatBankCard(String card) {
        // Null and strings of four characters or fewer come back unchanged; otherwise 1234567890,
        // for example, becomes **** **** **** 7890.
        if (card == null || card.length() <= 4) {
            return card;
        }
        return "**** **** **** " + card.substring(card.length() - 4);
    }

    /**
     * 支付宝账号隐藏中间部分: 邮箱保留前两位和 @ 之后, 手机号等保留前三后四
     */
    public static String formatAlipay(String account) {
        if (account == null || account.length() < 3) {
            return account;
        }
        int at = account.indexOf('@');
        // With an '@' after the first character, up to two characters before it and everything
        // from it on are kept; for example, a@b becomes a***@b.
        if (at > 0) {
            return account.substring(0, Math.min(2, at)) + "***" + account.substring(at);
        }
        if (account.length() >= 8) {
            // Accounts of 8 or more characters keep the first three and the last four; for
            // example, 12345678 becomes 123****5678.
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        // Accounts of 3 to 7 characters without an '@' after the first character keep only their
        // first and last characters; for example, abcde becomes a***e.
        return account.charAt(0) + "***" + account.charAt(account.length() - 1);
    }

    /**
     * 打开拨号界面
     */
    public static void call(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * 让 view 获得焦点并在稍后弹出软键盘 (可以在界面显示前调用)
     */
    public static void showKeyBoard(final View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The 300 ms delay gives the view time to be attached and focused before the input method
        // is asked to show.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Works from any view in the window, since hiding goes by its window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static ScreenInfo screenInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics of the default display, in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenInfo info = new ScreenInfo();
        info.width = dm.widthPixels;
        info.height = dm.heightPixels;
        info.density = dm.density;
        return info;
    }

    /**
     * 屏幕宽高 (px) 和密度
     */
    public static class ScreenInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * 4 位随机数字
     */
    public static String getRandomVerifyCode() {
        // nextInt(10000) gives 0 to 9999, padded to four digits; for example, 42 becomes 0042.
        return String.format(Locale.US, "%04d", new Random().nextInt(10000));
    }

    /**
     * 读取图片, 失败时返回 null
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                // decodeStream returns null for data it cannot decode; any exception is logged and
                // also gives null.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.e("getBitmapFromUri " + e);
            return null;
        }
    }

    /**
     * URL 编码 (UTF-8), 用于放进链接路径
     */
    public static String convertToUtf8(String s) {
        try {
            // URLEncoder encodes spaces as '+', so those become %20; for example, "a b" becomes
            // a%20b. A literal '+' in the input is already %2B and stays that way.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this fallback returns the input unencoded.
            return s;
        }
    }
}
