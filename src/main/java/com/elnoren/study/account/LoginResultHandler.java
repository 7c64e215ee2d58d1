/*
 * Maps the server's LoginResult onto LoginCallbackProxy. Result 1 with an account reports success,
 * and -5 with an account URL opens that page and reports an interruption. Every other case reports
 * a login error, which also removes the login listener. Network failures get their text from
 * VolleyErrorHelper, and any Throwable raised while handling becomes a 0201-prefixed error.
 */
package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.network.callback.ResultCallback;
import com.elnoren.library.util.StringUtils;
import com.elnoren.library.util.VolleyErrorHelper;
import com.elnoren.study.account.model.Account;

class LoginResultHandler implements ResultCallback<LoginResult> {
    private Context context;
    private LoginCallbackProxy loginCallback;

    LoginResultHandler(Context context, LoginCallbackProxy loginCallback) {
        this.context = context.getApplicationContext();
        this.loginCallback = loginCallback;
    }

    @Override
    public void onSuccess(LoginResult result) {
        try {
            if (result.getResult() == 1) {
                Account account = result.getMsg();
                if (null != account) {
                    // Đăng nhập thành công
                    loginCallback.notifyLoginSuccess(account);
                } else {
                    // The server reported success but gave no account, so this is reported as a
                    // 0203 error rather than as success.
                    String msg = ErrorCodes.LOGIN_ERROR_0203 + context.getString(R.string.study_account_login_error);
                    loginCallback.onLoginError(msg);
                }
            } else {
                int errorCode = result.getErrorCode();
                switch (errorCode) {
                    case -5:
                    {
                        Account account = result.getMsg();
                        if (account != null && StringUtils.isNotEmpty(account.getUrl())) {
                            loginCallback.openWebpage(null, account.getUrl());
                            loginCallback.onLoginInterrupted();
                        } else {
                            String msg = result.getErrorMsg();
                            // Missing message text is replaced with the generic login error plus
                            // the code; for example, code -5 gives the error string followed by
                            // (-5).
                            if (StringUtils.isBlank(msg)) {
                                msg = context.getString(R.string.study_account_login_error) + "(" + errorCode + ")";
                            }
                            loginCallback.onLoginError(msg);
                        }
                        break;
                    }
                    default:
                    {
                        String msg = result.getErrorMsg();
                        // Same fallback for any other code; for example, 401 becomes the error
                        // string followed by (401).
                        if (StringUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.study_account_login_error) + "(" + errorCode + ")";
                        }
                        loginCallback.onLoginError(msg);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // This also catches exceptions thrown by the proxy calls above, so a listener failure
            // still ends in an error report.
            loginCallback.onLoginError(ErrorCodes.LOGIN_ERROR_0201 + context.getString(R.string.study_account_login_error));
        }
    }

    @Override
    public void onFailure(Throwable t) {
        String msg = VolleyErrorHelper.getMessage(context, t);
        loginCallback.onLoginError(msg);
    }
}
