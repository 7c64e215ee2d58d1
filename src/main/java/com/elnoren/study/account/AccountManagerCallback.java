package com.elnoren.study.account;

/** What the app does for the account manager: pages, the login screen and certification. */
public interface AccountManagerCallback extends CertificationCallback {
    void openWebpage(String title, String url);

    void requestContinueCertification();

    void jumpToLoginPage();

    void requestCertification(String url);
}
