/*
 * Shares one ShareDemo's content to QQ, Weibo, or WeChat chat or Moments, and reports the outcome
 * with toasts. A single process-wide instance holds the context and ShareDemo, which init or
 * shareToWechatDirectly set before any share call. share(int) maps a type code to a platform
 * method. Each platform client is created on first use and kept for later shares. destroy releases
 * the QQ client, detaches the WeChat client and clears the static instance. The QQ and Weibo paths
 * cast the context to Activity, so it must be one there.
 */
package com.pelritec.ypk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.pelritec.ypk.R;
import com.pelritec.ypk.entity.cxobject.CXProduct;
import com.pelritec.ypk.entity.local.ShareDemo;
import com.pelritec.ypk.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareManager {

    /**
     * Holds the one shared manager; destroy sets it back to null so the next getInstance builds a
     * fresh one with no SDK clients.
     */
    public static ShareManager mManager = null;
    public Context mContext = null;

    private ShareDemo shareDemo;

    private Tencent mTencent = null;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private IWXAPI mWechatApi = null;

    /**
     * Creates the manager on the first call and returns that same object until destroy clears it.
     */
    public static ShareManager getInstance() {
        if (mManager == null) {
            mManager = new ShareManager();
        }

        return mManager;
    }

    /**
     * Replaces the context and content used by every later share call, including shares already
     * configured by shareToWechatDirectly.
     */
    public void init(Context context, ShareDemo shareDemo) {
        mContext = context;
        this.shareDemo = shareDemo;
    }

    /**
     * Codes are 0 for QQ, 1 for Weibo, 2 for WeChat chat and 3 for WeChat Moments. Cases 2 and 3
     * pass the code on so shareToWechat can pick the scene; any other value only logs.
     */
    public void share(int type) {
        switch (type) {
            case 0:
                shareToQq();
                break;
            case 1:
                shareToBlog();
                break;
            case 2:
                shareToWechat(type);
                break;
            case 3:
                shareToWechat(type);
                break;
            default:
                LogUtils.d("share error");
                break;
        }
    }

    private void shareToQq() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        }

        Bundle params = new Bundle();
        params.putString("imageUrl", shareDemo.getImageUrl());
        params.putString("targetUrl", shareDemo.getTargetUrl());
        params.putString("title", shareDemo.getTitle());
        params.putString("summary", shareDemo.getSummary());
        params.putString("appName", shareDemo.getAppName());
        params.putString("site", shareDemo.getSite());

        // Cancelling shows nothing; completion and error each show one toast.
        mTencent.shareToQQ((Activity) mContext, params, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
                showTips(mContext.getString(R.string.share_success));
            }

            @Override
            public void onError(UiError uiError) {
                showTips(mContext.getString(R.string.share_failed));
            }
        });
    }

    private void shareToBlog() {
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp(); // 向微博注册您的应用
        }
        // 未安装微博客户端时只提示
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            showTips("微博未安装");
            return;
        }

        // 创建一个分享文本消息的对象
        WeiboMessage message = new WeiboMessage();

        showTips("分享中...");

        // 创建一个分享文本或连接的对象
        TextObject textObject = new TextObject();
        // Text and target URL are joined with no separator, so "New arrival" and a URL ending in
        // /p/5 become one run-on string.
        textObject.text = shareDemo.getText() + shareDemo.getTargetUrl();
        message.mediaObject = textObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds, as a string, serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;

        boolean flag_weibo = mWeiboShareAPI.sendRequest((Activity) mContext, request);
        try {
            // sendRequest方法是异步调用，这里最多等待两秒
            synchronized (mWeiboShareAPI) {
                mWeiboShareAPI.wait(2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The send result is only checked after the wait, so a failed send shows its toast after
        // the delay.
        if (flag_weibo == false) {
            showTips(mContext.getString(R.string.share_failed));
        }
    }

    /**
     * Builds fresh content from the product and replaces the stored context, then always shares to
     * WeChat chat (code 2). Both fields stay replaced for later share calls.
     */
    public void shareToWechatDirectly(Context context, CXProduct product) {
        shareDemo = new ShareDemo(context, product);

        mContext = context;

        shareToWechat(2);
    }

    private void shareToWechat(int type) {
        if (mWechatApi == null) {
            // Registration runs once, when the client is created.
            mWechatApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
            mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        if (!mWechatApi.isWXAppInstalled()) {
            showTips("微信未安装");
            return;
        }
        showTips("分享中...");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareDemo.getTargetUrl();
        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);

        mediaMessage.title = shareDemo.getTitle();
        mediaMessage.description = shareDemo.getDescription();

        Bitmap thumb;
        // A URL containing "ic_launcher" uses the bundled launcher icon instead of downloading.
        // Other URLs load synchronously at about 100x100, blocking this thread until the image
        // arrives.
        if (shareDemo.getImageUrl().indexOf("ic_launcher") != -1) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_launcher);
            thumb = ((BitmapDrawable) drawable).getBitmap();
        } else {
            ImageSize imageSize = new ImageSize(100, 100);
            thumb = ImageLoader.getInstance().loadImageSync(shareDemo.getImageUrl(), imageSize);
        }

        mediaMessage.setThumbImage(thumb);

        SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
        sendReq.transaction = String.valueOf(System.currentTimeMillis());
        sendReq.message = mediaMessage;
        // Code 2 targets the chat session and code 3 the Moments timeline.
        if (type == 2) {
            sendReq.scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (type == 3) {
            sendReq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        boolean flag = mWechatApi.sendReq(sendReq);

        if (!flag) {
            showTips("分享失败");
        }
    }

    /**
     * Only the QQ and WeChat clients are released here; the Weibo client is left as is.
     */
    public void destroy() {
        if (mTencent != null) {
            mTencent.releaseResource();
        }
        if (mWechatApi != null) {
            mWechatApi.detach();
        }
        mManager = null;
    }

    private void showTips(String tips) {
        Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
    }
}
