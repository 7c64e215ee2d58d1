/*
 * Turns the server's LoginResult for a certification request into one outcome on
 * AccountCertificationCallback. Result 1 with an account is success. Result 1 without an account,
 * a -5 code without a URL, and any other code are errors. A -5 code with a URL opens that page and
 * reports an interruption, and code 2000 is a failure. Network failures and any Throwable raised
 * while handling also become errors. The prompt flag passed along is switched off for CONTINUE
 * logins when AccountManager's cancel-prompt setting is on, except for code 2000, which always
 * asks for a prompt.
 */
package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.network.callback.ResultCallback;
import com.elnoren.library.util.StringUtils;
import com.elnoren.library.util.VolleyErrorHelper;
import com.elnoren.study.account.model.Account;

class CertificationResultHandler implements ResultCallback<LoginResult> {
    private Context context;
    private AccountCertificationCallback certificationHandler;
    private AccountManager.LoginMethod loginMethod;

    CertificationResultHandler(Context context, AccountCertificationCallback certificationHandler, AccountManager.LoginMethod loginMethod) {
        // Only the application context is kept; it outlives any Activity passed in and is enough
        // for reading string resources.
        this.context = context.getApplicationContext();
        this.certificationHandler = certificationHandler;
        this.loginMethod = loginMethod;
    }

    @Override
    public void onSuccess(LoginResult result) {
        try {
            if (result.getResult() == 1) {
                Account account = result.getMsg();
                if (null != account) {
                    // Đăng nhập thành công
                    certificationHandler.notifyLoginSuccess(account);
                } else {
                    // Always reported, so the login state and loading are reset; the prompt is
                    // hidden for a CONTINUE login when the cancel flag is set.
                    String msg = ErrorCodes.CERTIFICATION_ERROR_0303 + context.getString(R.string.study_account_login_error);
                    certificationHandler.onCertificationError(msg, shouldShowErrorPrompt());
                }
            } else {
                int errorCode = result.getErrorCode();
                switch (errorCode) {
                    case -5:// Cần mở trang web để tiếp tục
                    {
                        Account account = result.getMsg();
                        if (account != null && StringUtils.isNotEmpty(account.getUrl())) {
                            // The page is requested first, then the interruption resets the
                            // logining state and hides loading; no error prompt is involved on
                            // this path.
                            certificationHandler.openWebpage(null, account.getUrl());
                            certificationHandler.onCertificationInterrupted();
                        } else {
                            String msg = result.getErrorMsg();
                            if (StringUtils.isEmpty(msg)) {
                                msg = context.getString(R.string.study_account_login_error) + "(" + errorCode + ")";
                            }
                            certificationHandler.onCertificationError(msg, shouldShowErrorPrompt());
                        }
                        break;
                    }
                    case 2000:
                    {
                        String msg = result.getErrorMsg();
                        if (StringUtils.isEmpty(msg)) {
                            // With an empty server message, the code is appended to the text, e.g.
                            // the login-error string followed by (2000).
                            msg = context.getString(R.string.study_account_login_error) + "(" + errorCode + ")";
                        }
                        certificationHandler.onCertificationFailure(msg, true);
                        break;
                    }
                    default:
                    {
                        String msg = result.getErrorMsg();
                        if (StringUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.study_account_login_error) + "(" + errorCode + ")";
                        }
                        certificationHandler.onCertificationError(msg, shouldShowErrorPrompt());
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any exception inside the try, including one thrown by a listener, ends as a
            // 0301-prefixed error.
            certificationHandler.onCertificationError(ErrorCodes.CERTIFICATION_ERROR_0301 + context.getString(R.string.study_account_login_error), shouldShowErrorPrompt());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Transport failures skip the result checks; VolleyErrorHelper turns the Throwable into
        // display text.
        String msg = VolleyErrorHelper.getMessage(context, t);
        certificationHandler.onCertificationError(msg, shouldShowErrorPrompt());
    }

    private boolean shouldShowErrorPrompt() {
        // Returns false only when all three hold: the cancel-prompt setting is on, a method was
        // given, and that method is CONTINUE. A null loginMethod therefore always shows the
        // prompt.
        if (AccountManager.get().isCancelPromptContinueCertificationMessage() && loginMethod != null && loginMethod == AccountManager.LoginMethod.CONTINUE) {
            return false;
        }
        return true;
    }

}
