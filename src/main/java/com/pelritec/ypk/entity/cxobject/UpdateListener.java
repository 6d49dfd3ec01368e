/*
 * Callback for CXUser.update: success, or failure with an error code and message.
 */
package com.pelritec.ypk.entity.cxobject;

public interface UpdateListener {
    void onSuccess();
    void onFailed(int errorCode, String errorMsg);
}
