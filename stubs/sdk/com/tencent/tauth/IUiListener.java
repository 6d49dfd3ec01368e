// Stand-in for the QQ SDK (com.tencent.tauth), not the vendor's code: only what the app calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
