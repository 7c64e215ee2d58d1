/*
 * A no-op AccountListener, so subclasses override only the events they need.
 */
package com.elnoren.study.account;

public class SimpleAccountListener implements AccountListener {
    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLogoutBefore() {
    }

    @Override
    public void onLogoutComplete() {
    }
}
