/*
 * Forwards request-code events to whichever RequestCodeCallback AccountManager holds, looking it
 * up anew on every call. A listener swapped mid-request therefore receives the later events, and
 * when none is registered each call does nothing.
 */
package com.elnoren.study.account;

public class RequestCodeCallbackProxy implements RequestCodeCallback {

    @Override
    public void onRequestBefore() {
        RequestCodeCallback requestCodeCallback = AccountManager.get().getRequestCodeCallback();
        if (requestCodeCallback != null) {
            requestCodeCallback.onRequestBefore();
        }
    }

    @Override
    public void onSuccess(String msg) {
        RequestCodeCallback requestCodeCallback = AccountManager.get().getRequestCodeCallback();
        if (requestCodeCallback != null) {
            requestCodeCallback.onSuccess(msg);
        }
    }

    @Override
    public void onError(String errorMsg) {
        RequestCodeCallback requestCodeCallback = AccountManager.get().getRequestCodeCallback();
        if (requestCodeCallback != null) {
            requestCodeCallback.onError(errorMsg);
        }
    }

}
