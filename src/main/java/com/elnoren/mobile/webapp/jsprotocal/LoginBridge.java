/*
 * Handles a page's login request by answering with the login status at once when it can, or else
 * by starting a login or account binding and answering later. The request string is kept in
 * pendingParams while a login is outstanding. loginListener, registered with AccountManager in the
 * constructor, replies with that string on login success and then clears it, so a pending request
 * is answered once.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.library.util.CommonUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.Operable;
import com.elnoren.study.account.SimpleAccountListener;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_LOGIN")
public class LoginBridge extends LoginStatusBridge {
    // Replays the pending request once the login has completed.
    private AccountListener loginListener = new SimpleAccountListener() {
        @Override
        public void onLoginSuccess() {
            // An empty field means nothing is waiting, for example because the status was already
            // sent, so a login that starts elsewhere gets no reply.
            if (!TextUtils.isEmpty(pendingParams)) {
                replyLoginStatus(pendingParams);
                pendingParams = null;
            }
        }
    };
    /**
     * Holds the latest request awaiting a login; it is set for every parsed request and set back
     * to null after each reply.
     */
    private String pendingParams;

    public LoginBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
        AccountManager.get().addAccountListener(getActivity(), this.loginListener);
    }

    @Override
    public void handle(String params) {
        loginAndReply(params);
    }

    public void loginAndReply(final String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        JSONObject json = null;
        String accountKey = null;
        try {
            json = new JSONObject(params);
            accountKey = json.optString("accountKey");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Unparsable params leave json null, which gives no reply and starts no login.
        if (json != null) {
            this.pendingParams = params;
            if (AccountManager.get().isGuestAccount()) {
                // Guests must log in first. loginListener answers on the login success, before
                // operate runs, so operate answers only a request still pending.
                AccountManager.get().withLogin(getActivity(), new Operable() {
                    @Override
                    public void operate() {
                        // The check reads the shared field, but the reply uses this call's own
                        // captured params.
                        if (LoginBridge.this.pendingParams != null) {
                            LoginBridge.this.replyLoginStatus(params);
                            LoginBridge.this.pendingParams = null;
                        }
                    }
                });
            } else if (CommonUtils.isEmpty(accountKey)) {
                replyLoginStatus(params);
                this.pendingParams = null;
            } else {
                // With an accountKey, an unbound type starts binding and a bound but logged-out
                // type starts a login. In both cases pendingParams stays set so that loginListener
                // answers after success.
                int accountType = AccountManager.get().getAccountTypeByKey(accountKey);
                if (!AccountManager.get().isBound(accountType)) {
                    AccountManager.get().bindByAccountType(accountType);
                } else if (AccountManager.get().isLoggedIn(accountType)) {
                    replyLoginStatus(params);
                    this.pendingParams = null;
                } else {
                    AccountManager.get().loginByAccountType(accountType);
                }
            }
        }
    }
}
