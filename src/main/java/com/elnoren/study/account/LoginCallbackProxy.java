/*
 * Forwards login-stage events to the LoginCallback currently registered with AccountManager and
 * passes follow-up actions back to the manager. Error and interruption end the attempt: they clear
 * the logining flag and loading indicator, notify the listener, then remove it, so later events
 * find no listener. The other events are forwarded only when a listener is present and leave it
 * registered.
 */
package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

class LoginCallbackProxy implements LoginCallback {

    @Override
    public void onLoginBefore() {
        LoginCallback loginCallback = AccountManager.get().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginBefore();
        }
    }

    @Override
    public void onLoginError(String errorMsg) {
        AccountManager.get().setLogining(false);
        AccountManager.get().dismissLoading();
        LoginCallback loginCallback = AccountManager.get().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginError(errorMsg);
        }
        // Removal follows the notification so the listener still receives this final event.
        AccountManager.get().removeLoginCallback();
    }

    @Override
    public void onLoginInterrupted() {
        AccountManager.get().setLogining(false);
        AccountManager.get().dismissLoading();
        LoginCallback loginCallback = AccountManager.get().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginInterrupted();
        }
        AccountManager.get().removeLoginCallback();
    }

    @Override
    public void addAccountRecord(String code) {
        LoginCallback loginCallback = AccountManager.get().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.addAccountRecord(code);
        }
    }

    @Override
    public void bindStudentId(String bindUrl, String ignoreUrl) {
        LoginCallback loginCallback = AccountManager.get().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.bindStudentId(bindUrl, ignoreUrl);
        }
    }

    /**
     * Hands a passport result back to AccountManager.login; PassportResultHandler calls this right
     * after addAccountRecord.
     */
    public void login(PassportResult passportResult) {
        AccountManager.get().login(passportResult);
    }

    public void notifyLoginSuccess(Account account) {
        AccountManager.get().onLoginSuccess(account);
    }

    /**
     * Page requests go to the global AccountManagerCallback, not the login listener, and are
     * dropped when none is set.
     */
    public void openWebpage(String title, String webUrl) {
        AccountManagerCallback accountManagerCallback = AccountManager.get().getAccountManagerCallback();
        if (accountManagerCallback != null) {
            accountManagerCallback.openWebpage(title, webUrl);
        }
    }
}
