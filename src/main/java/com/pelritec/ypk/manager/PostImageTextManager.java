/*
 * Background IntentService that sends a comment, refund or return request chosen by the
 * "post_type" extra, then reports the outcome to the user. onHandleIntent reads the extras, stores
 * order, product and the extras in fields, and calls one sender. Each sender runs a CXRM request
 * whose listener posts EventBus events on success and always ends in showNotification. On failure,
 * the notification's tap intent reopens the matching screen with the stored fields. Every
 * notification uses the same id, so each one replaces the previous.
 */
package com.pelritec.ypk.manager;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.entity.cxobject.CXComment;
import com.pelritec.ypk.entity.cxobject.CXObject;
import com.pelritec.ypk.entity.cxobject.CXOrder;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.cxobject.CXProductInfo;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.CommentEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.request.CXRequestBase;
import com.pelritec.ypk.request.CXRequestListener;
import com.pelritec.ypk.request.product.CXRAddComment;
import com.pelritec.ypk.request.refund_return.CXRApplyRefund;
import com.pelritec.ypk.request.refund_return.CXRApplyRefundAgain;
import com.pelritec.ypk.request.refund_return.CXRReturn;
import com.pelritec.ypk.request.refund_return.CXRReturnAgain;
import com.pelritec.ypk.ui.activity.AddCommentActivity;
import com.pelritec.ypk.ui.activity.RefundActivity;
import com.pelritec.ypk.ui.activity.ReturnActivity;
import com.pelritec.ypk.ui.activity.ReturnFailActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class PostImageTextManager extends IntentService {
    /**
     * These codes are both the accepted "post_type" values and the keys that choose the screen a
     * failure notification reopens. A post type and the screen chosen on its failure do not always
     * share a name.
     */
    private static final int TYPE_ADD_COMMENT_ACTIVITY = 0,
            TYPE_REFUND_ACTIVITY = 1,
            TYPE_RETURN_ACTIVITY = 2,
            TYPE_RETURN_FAIL_ACTIVITY = 3;
    /**
     * A single fixed id, so a new notification always replaces the last one.
     */
    private static final int NOTIFY_ID=1;

    public PostImageTextManager() {
        super("PostImageTextManager");
    }

    /**
     * Assigned only inside the three-argument showNotification, so it is null until the first
     * notification is shown.
     */
    NotificationManager mNotificationManager;
    /**
     * order, product and the intent's extras are kept so that a failure notification can reopen
     * the matching screen with them. Each new intent overwrites them.
     */
    private CXOrder order;
    private CXProduct product;
    private Bundle extras;
    @Override
    protected void onHandleIntent(Intent intent) {
        // Saved before dispatch so a later failure notification can copy every original extra into
        // its retry intent.
        extras = intent.getExtras();
        switch(intent.getExtras().getInt("post_type")){
            case TYPE_ADD_COMMENT_ACTIVITY:
                // Without a "comment" parcelable, this type does nothing and no notification
                // appears.
                if(intent.getExtras().getParcelable("comment")!=null){
                    CXObject comment= intent.getExtras().getParcelable("comment");
                    product = (CXProduct) intent.getExtras().getSerializable("product");
                    postComment((CXComment) comment);
                }
                break;
            case TYPE_REFUND_ACTIVITY:
            // Both types go through refund, which uses the post_type to choose CXRApplyRefund for
            // 1 and CXRApplyRefundAgain for 2.
            case TYPE_RETURN_ACTIVITY: {
                order = (CXOrder) intent.getExtras().getSerializable("order");
                String orderId, describe;
                List<String> uriStrList;
                orderId = intent.getExtras().getString("order_id");
                describe = intent.getExtras().getString("text");
                uriStrList = intent.getExtras().getStringArrayList("urls");
                refund(orderId, describe, uriStrList, intent.getExtras().getInt("post_type"));
                break;
            }
            // This type sends CXRReturn, and its failure notification reopens ReturnActivity.
            case TYPE_RETURN_FAIL_ACTIVITY:{
                order = (CXOrder) intent.getExtras().getSerializable("order");
                String orderId, describe;
                List<String> uriStrList;
                orderId = intent.getExtras().getString("order_id");
                describe = intent.getExtras().getString("text");
                uriStrList = intent.getExtras().getStringArrayList("urls");
                boolean isReceived=intent.getExtras().getBoolean("is_received");
                boolean isReturn=intent.getExtras().getBoolean("is_return");
                float express_fee=intent.getExtras().getFloat("express_fee");
                applyforReturn(orderId,describe,uriStrList,isReceived,isReturn,express_fee);
                break;
            }
            // Post type 4 sends CXRReturnAgain, and its failure notification reopens
            // ReturnFailActivity with the stored order.
            case 4:{
                order = (CXOrder) intent.getExtras().getSerializable("order");
                String orderId, describe;
                List<String> uriStrList;
                orderId = intent.getExtras().getString("order_id");
                describe = intent.getExtras().getString("text");
                uriStrList = intent.getExtras().getStringArrayList("urls");
                applyforReturnAgain(orderId,describe,uriStrList);
                break;
            }
            default:
                break;
        }
    }

    /**
     * On success it shows the server's "message" field, or an empty string when it is absent.
     */
    private void applyforReturnAgain(String orderId,  String text,List<String> urls) {
        CXRM.get().execute(new CXRReturnAgain(App.getToken(), orderId,text, urls), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                EventBus.getDefault().post(new BaseEvent(13));
                EventBus.getDefault().post(new BaseEvent(1));
                showNotification("发送成功!",result.optString("message", ""),true,TYPE_RETURN_FAIL_ACTIVITY);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                showNotification("发送失败,请再次尝试!",errorMsg,false,TYPE_RETURN_FAIL_ACTIVITY);
            }
        });
    }

    /**
     * The order id sent comes from the order field set in onHandleIntent, not from the orderId
     * argument, so that field must hold the order. isReturn is sent inverted.
     */
    private void applyforReturn(String orderId, String text, List<String> urls, boolean isReceived,boolean isReturn,float expressFare) {
        CXRM.get().execute(new CXRReturn(App.getToken(), order.get_id(),
                isReceived, !isReturn, urls,text,expressFare), new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {
                EventBus.getDefault().post(new BaseEvent(13));
                EventBus.getDefault().post(new BaseEvent(1));
                showNotification("发送成功!",result.optString("message",""),true,TYPE_RETURN_ACTIVITY);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                showNotification("发送失败,请再次尝试!",errorMsg,false,TYPE_RETURN_ACTIVITY);
            }
        });
    }

    /**
     * Builds one listener for both request classes. Success posts one more event code than the
     * return senders and shows the title as its content instead of a server message.
     */
    private void refund(String orderId, String text, List<String> urls, int type) {
        CXRequestListener<JSONObject> listener = new CXRequestListener<JSONObject>() {
            @Override
            public void onSuccess(CXRequestBase request, JSONObject result) {

                EventBus.getDefault().post(new BaseEvent(13));
                EventBus.getDefault().post(new BaseEvent(1));
                EventBus.getDefault().post(new BaseEvent(5));
                showNotification("发送成功!",true,TYPE_REFUND_ACTIVITY);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                showNotification("发送失败,请再次尝试!",errorMsg,false,TYPE_REFUND_ACTIVITY);
            }
        };
        if (type == TYPE_REFUND_ACTIVITY)
            CXRM.get().execute(new CXRApplyRefund(App.getToken(), orderId, text, urls), listener);
        else
            CXRM.get().execute(new CXRApplyRefundAgain(App.getToken(), orderId, text, urls), listener);
    }

    /**
     * A successful post sends the CXProductInfo from the server to subscribers inside a
     * CommentEvent.
     */
    private void postComment(CXComment newComment) {
        CXRM.get().execute(new CXRAddComment(newComment), new CXRequestListener<CXProductInfo>() {
            @Override
            public void onSuccess(CXRequestBase request, CXProductInfo result) {
                EventBus.getDefault().post(new CommentEvent(8, result));
                showNotification("发送成功!",true,TYPE_ADD_COMMENT_ACTIVITY);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                showNotification("发送失败,请再次尝试!",errorMsg,false,TYPE_ADD_COMMENT_ACTIVITY);
            }
        });
    }



    /**
     * On success, the notification is shown and then canceled at once, so only the toast stays
     * visible. On failure, it adds a tap intent that reopens the screen chosen by type. A type
     * matching no case leaves the intent without a target class.
     */
    private void showNotification(@NonNull String noticeTitle, @Nullable String noticeContent,@Nullable boolean isSuccess,@Nullable int type) {
        if(isSuccess) {
            this.showNotification(noticeTitle);
            // 使用刚获取到得Id，来通过NotificationManager来cancel掉该Notification
            mNotificationManager.cancel(NOTIFY_ID);
        }else {
            // The bundle is copied into the intent inside each case, so a type matching no case
            // sends an intent with no extras.
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            switch (type) {
                case TYPE_ADD_COMMENT_ACTIVITY:
                    bundle.putSerializable("product", product);
                    resultIntent.setClass(this, AddCommentActivity.class);
                    resultIntent.putExtras(bundle);
                    break;
                case TYPE_REFUND_ACTIVITY:
                    // The extras it sent (refund_again, post_type 3) let a resend keep its type.
                    bundle.putAll(extras);
                    resultIntent.setClass(this, RefundActivity.class);
                    resultIntent.putExtras(bundle);
                    break;
                case TYPE_RETURN_ACTIVITY:
                    bundle.putAll(extras);
                    resultIntent.setClass(this, ReturnActivity.class);
                    resultIntent.putExtras(bundle);
                    break;
                case TYPE_RETURN_FAIL_ACTIVITY:
                    bundle.putSerializable("order", order);
                    resultIntent.setClass(this, ReturnFailActivity.class);
                    resultIntent.putExtras(bundle);
                    break;
            }
            // Request code 0 with FLAG_CANCEL_CURRENT drops any earlier pending intent of the same
            // identity, so the tap always carries the extras from this failure.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT
                    );
            this.showNotification(noticeTitle, noticeContent, pendingIntent);
        }
    }
    /**
     * Reuses the title as the content text.
     */
    private void showNotification(@NonNull String noticeTitle,@Nullable boolean isSuccess,@Nullable int type){
        this.showNotification(noticeTitle, noticeTitle, isSuccess,type);
    }

    /**
     * Passes no content intent, so tapping the notification opens nothing.
     */
    private void showNotification(@NonNull String noticeTitle) {
        this.showNotification(noticeTitle, noticeTitle, null);
    }

    private void showNotification(@NonNull String noticeTitle,
                                  @Nullable PendingIntent contentIntent) {
        this.showNotification(noticeTitle, noticeTitle, contentIntent);
    }

    private void showNotification(@NonNull String noticeTitle, @Nullable String noticeContent) {
        this.showNotification(noticeTitle, noticeContent, null);
    }

    /**
     * Every path ends here: it shows a short toast of the content and posts a notification under
     * NOTIFY_ID, replacing the previous one. Looking up the NotificationManager here is what sets
     * the field that the success branch cancels through.
     */
    private void showNotification(@NonNull String noticeTitle,
                                  @Nullable String noticeContent,
                                  @Nullable PendingIntent contentIntent) {
        // 创建一个 toast
        Toast.makeText(getApplicationContext(), noticeContent, Toast.LENGTH_SHORT).show();
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(this)
                .setTicker(noticeTitle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(noticeTitle)
                .setContentText(noticeContent)
                .setContentIntent(contentIntent);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }
}
