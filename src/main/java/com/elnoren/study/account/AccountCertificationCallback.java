/*
 * Relays certification outcomes to the listeners held by AccountManager. The per-request
 * CertificationCallback is tried first and the global AccountManagerCallback second. Each outcome
 * method returns true once a listener reports that it handled the event, so the second listener is
 * consulted only when the first is absent or returns false. False comes back when neither handles
 * it. Terminal outcomes reset the manager's logining flag and loading indicator before any
 * listener runs, while success and webpage requests go straight to the manager.
 */
package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

class AccountCertificationCallback implements CertificationCallback {

    @Override
    public boolean onCertificationBefore() {
        // No state is reset here because certification is only starting; a true result from the
        // specific callback stops the chain.
        CertificationCallback certificationCallback = AccountManager.get().getCertificationCallback();
        if (certificationCallback != null) {
            boolean ret = certificationCallback.onCertificationBefore();
            if (ret) {
                return true;
            }
        }
        AccountManagerCallback accountManagerCallback = AccountManager.get().getAccountManagerCallback();
        if (accountManagerCallback != null) {
            return accountManagerCallback.onCertificationBefore();
        }
        return false;
    }

    @Override
    public boolean onCertificationError(String errorMsg, boolean showErrorPrompt) {
        // The reset comes first, so the manager leaves the logining state and hides loading even
        // when a listener consumes the event or throws.
        AccountManager.get().setLogining(false);
        AccountManager.get().dismissLoading();
        CertificationCallback certificationCallback = AccountManager.get().getCertificationCallback();
        if (certificationCallback != null) {
            boolean ret = certificationCallback.onCertificationError(errorMsg, showErrorPrompt);
            if (ret) {
                return true;
            }
        }
        AccountManagerCallback accountManagerCallback = AccountManager.get().getAccountManagerCallback();
        if (accountManagerCallback != null) {
            return accountManagerCallback.onCertificationError(errorMsg, showErrorPrompt);
        }
        return false;
    }

    @Override
    public boolean onCertificationFailure(String errorMsg, boolean showErrorPrompt) {
        // Same reset-then-chain order as the error case; only the listener method differs.
        AccountManager.get().setLogining(false);
        AccountManager.get().dismissLoading();
        CertificationCallback certificationCallback = AccountManager.get().getCertificationCallback();
        if (certificationCallback != null) {
            boolean ret = certificationCallback.onCertificationFailure(errorMsg, showErrorPrompt);
            if (ret) {
                return true;
            }
        }
        AccountManagerCallback accountManagerCallback = AccountManager.get().getAccountManagerCallback();
        if (accountManagerCallback != null) {
            return accountManagerCallback.onCertificationFailure(errorMsg, showErrorPrompt);
        }
        return false;
    }

    @Override
    public boolean onCertificationInterrupted() {
        AccountManager.get().setLogining(false);
        AccountManager.get().dismissLoading();
        CertificationCallback certificationCallback = AccountManager.get().getCertificationCallback();
        if (certificationCallback != null) {
            boolean ret = certificationCallback.onCertificationInterrupted();
            if (ret) {
                return true;
            }
        }
        AccountManagerCallback accountManagerCallback = AccountManager.get().getAccountManagerCallback();
        if (accountManagerCallback != null) {
            return accountManagerCallback.onCertificationInterrupted();
        }
        return false;
    }

    /**
     * Success is handed straight to AccountManager.onLoginSuccess instead of going through the
     * two-step chain used for the other outcomes.
     */
    public void notifyLoginSuccess(Account account) {
        AccountManager.get().onLoginSuccess(account);
    }

    /**
     * Only the global callback can open pages; with none registered, the request is dropped
     * silently.
     */
    public void openWebpage(String title, String webUrl) {
        AccountManagerCallback accountManagerCallback = AccountManager.get().getAccountManagerCallback();
        if (accountManagerCallback != null) {
            accountManagerCallback.openWebpage(title, webUrl);
        }
    }
}
