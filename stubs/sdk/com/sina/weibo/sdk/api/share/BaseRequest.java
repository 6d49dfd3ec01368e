// Stand-in for the Weibo SDK (com.sina.weibo.sdk), not the vendor's code: only what the app calls.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
