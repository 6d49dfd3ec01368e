/*
 * CXRM posts one of these per finished request, on the main thread.
 */
package com.pelritec.ypk.request;

/**
 * 请求回调, 都在主线程执行
 */
public interface CXRequestListener<T> {

    void onSuccess(CXRequestBase request, T result);

    void onFailed(CXRequestBase request, int errorCode, String errorMsg);
}
