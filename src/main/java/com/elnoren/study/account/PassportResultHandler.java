/*
 * Handles the passport step's result. When status is true, the type decides the path. Type 1 with
 * a URL records the account and passes the result on to AccountManager.login. Type 2 opens a web
 * page and type 3 offers student-ID binding, and both then end the attempt as interrupted. Any
 * other type is an error. A false status reports the server message, and network failures and
 * thrown exceptions also become login errors.
 */
package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.network.callback.ResultCallback;
import com.elnoren.library.util.StringUtils;
import com.elnoren.library.util.VolleyErrorHelper;

class PassportResultHandler implements ResultCallback<PassportResult> {
    private Context context;
    private LoginCallbackProxy loginCallback;

    /**
     * Account record forwarded on success; it is null when the two-argument constructor is used.
     */
    private String accountRecord;

    PassportResultHandler(Context context, LoginCallbackProxy loginCallback) {
        this(context, loginCallback, null);
    }

    PassportResultHandler(Context context, LoginCallbackProxy loginCallback, String accountRecord) {
        this.context = context.getApplicationContext();
        this.loginCallback = loginCallback;
        this.accountRecord = accountRecord;
    }

    @Override
    public void onSuccess(PassportResult passportResult) {
        try {
            if (passportResult.isStatus()) {
                int type = passportResult.getType();
                switch (type) {
                    case 1:
                    {
                        String url = passportResult.getUrl();
                        if (StringUtils.isNotEmpty(url)) {
                            // The record is added before login starts; a null record is passed on
                            // as is.
                            loginCallback.addAccountRecord(accountRecord);
                            loginCallback.login(passportResult);
                        } else {
                            // A type 1 result without a URL cannot continue, so it ends as a 0103
                            // error.
                            loginCallback.onLoginError(ErrorCodes.PASSPORT_ERROR_0103 + context.getString(R.string.study_account_login_error));
                        }
                        break;
                    }
                    case 2:
                    {
                        loginCallback.openWebpage(null, passportResult.getWebUrl());
                        loginCallback.onLoginInterrupted();
                        break;
                    }
                    case 3:
                    {
                        loginCallback.bindStudentId(passportResult.getBindUrl(), passportResult.getIgnoreUrl());
                        loginCallback.onLoginInterrupted();
                        break;
                    }
                    default:
                        loginCallback.onLoginError(ErrorCodes.PASSPORT_ERROR_0104 + context.getString(R.string.study_account_login_error));
                }
            } else {
                String msg = passportResult.getMes();
                // Only a null message falls back to the 0105 text; an empty message is passed on
                // unchanged.
                if (msg == null) {
                    msg = ErrorCodes.PASSPORT_ERROR_0105 + context.getString(R.string.study_account_login_error);
                }
                loginCallback.onLoginError(msg);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            loginCallback.onLoginError(ErrorCodes.PASSPORT_ERROR_0101 + context.getString(R.string.study_account_login_error));
        }
    }

    @Override
    public void onFailure(Throwable t) {
        String msg = VolleyErrorHelper.getMessage(context, t);
        loginCallback.onLoginError(msg);
    }
}
