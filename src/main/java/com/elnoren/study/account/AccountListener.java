/*
 * Callbacks for a successful login and for logout, both before and after.
 */
package com.elnoren.study.account;

public interface AccountListener {
    void onLoginSuccess();

    void onLogoutBefore();

    void onLogoutComplete();
}
