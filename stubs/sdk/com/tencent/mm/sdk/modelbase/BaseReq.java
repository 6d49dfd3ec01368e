// Stand-in for the WeChat SDK (com.tencent.mm.sdk), not the vendor's code: only what the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
