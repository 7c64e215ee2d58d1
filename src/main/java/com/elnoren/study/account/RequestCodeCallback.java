/*
 * Callbacks around a code request: one before it is sent, then success or error with a message.
 */
package com.elnoren.study.account;

public interface RequestCodeCallback {
    void onRequestBefore();

    void onSuccess(String msg);

    void onError(String errorMsg);
}
