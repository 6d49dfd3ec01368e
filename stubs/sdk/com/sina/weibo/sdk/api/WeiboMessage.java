// Stand-in for the Weibo SDK (com.sina.weibo.sdk), not the vendor's code: only what the app calls.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
