// Stand-in for the WeChat SDK (com.tencent.mm.sdk), not the vendor's code: only what the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    /** 5 is a payment reply. */
    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
