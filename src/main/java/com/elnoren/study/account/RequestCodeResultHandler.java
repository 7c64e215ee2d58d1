/*
 * Passes a RequestCodeResult to RequestCodeCallbackProxy, keeping only the application context for
 * message lookup.
 */
package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.network.callback.ResultCallback;
import com.elnoren.library.util.VolleyErrorHelper;

class RequestCodeResultHandler implements ResultCallback<RequestCodeResult> {
    private Context context;
    private RequestCodeCallbackProxy requestCodeCallback;


    RequestCodeResultHandler(Context context, RequestCodeCallbackProxy requestCodeCallback) {
        this.context = context.getApplicationContext();
        this.requestCodeCallback = requestCodeCallback;
    }

    @Override
    public void onSuccess(RequestCodeResult result) {
        // The server's mes text goes to onSuccess or onError depending on status, unchanged and
        // without a fallback for null. Network failures instead get their text from
        // VolleyErrorHelper.
        if (result.isStatus()) {
            requestCodeCallback.onSuccess(result.getMes());
        } else {
            requestCodeCallback.onError(result.getMes());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        String msg = VolleyErrorHelper.getMessage(context, t);
        requestCodeCallback.onError(msg);
    }
}
