/*
 * A single-method callback whose dismiss() takes no arguments and returns nothing.
 */
package com.elnoren.study.account;

public interface DismissLoadingCallback {
    void dismiss();
}
