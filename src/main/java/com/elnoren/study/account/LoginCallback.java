package com.elnoren.study.account;

/** What the screen that started a login hears of it; success reaches it as AccountListener.onLoginSuccess. */
public interface LoginCallback {
    void onLoginBefore();

    void onLoginError(String errorMsg);

    void onLoginInterrupted();

    void addAccountRecord(String account);

    void bindStudentId(String bindUrl, String ignoreUrl);
}
