// Stand-in for the WeChat SDK (com.tencent.mm.sdk), not the vendor's code. WeChat is not installed here:
// sharing reports that, and a payment comes back to <package>.wxapi.WXPayEntryActivity unpaid (ERR_COMM),
// through handleIntent and onResp as a real reply would.
package com.tencent.mm.sdk.openapi;

import stubpay.PayNotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;



public class WXAPIFactory {

    /** Set by test code only: payments succeed after the server (system property ypk.server) is told the prepayid is paid. */
    public static boolean paid = false;

    private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always false in this stub, whatever is installed on the device, unlike the SDK,
            // which reports whether the WeChat app is present.
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only a PayReq is acted on here; any other request, such as a share, gives false at
            // once, where the SDK would hand it to WeChat.
            if (!(req instanceof PayReq)) {
                return false;
            }
            final String prepayId = ((PayReq) req).prepayId;
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread() {
                @Override
                public void run() {
                    final boolean ok = paid && PayNotify.send(prepayId);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                                    .putExtra(EXTRA_ERR_CODE, ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    });
                }
            }.start();
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
        }
    }

}
