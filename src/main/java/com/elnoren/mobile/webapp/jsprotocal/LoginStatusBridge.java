/*
 * Reports to the page whether an account is logged in by echoing the request JSON with a "status"
 * field added. LoginBridge extends this class and reuses replyLoginStatus after logins.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.library.util.CommonUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_LOGIN_STATUS")
public class LoginStatusBridge extends BaseProtocolHandler {
    public LoginStatusBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        replyLoginStatus(params);
    }

    public void replyLoginStatus(String params) {
        // An empty request, or a missing or finishing activity, gets no reply.
        if (!TextUtils.isEmpty(params) && getActivity() != null && !getActivity().isFinishing()) {
            try {
                JSONObject json = new JSONObject(params);
                String accountKey = json.optString("accountKey");
                int loginId = json.optInt("loginId");
                boolean isBound = false;
                boolean isLoggedIn = false;
                // Guests skip every check, so they always get status 0.
                if (!AccountManager.get().isGuestAccount()) {
                    // A non-empty accountKey replaces loginId with the account type that
                    // AccountManager maps it to.
                    if (CommonUtils.isNotEmpty(accountKey)) {
                        loginId = AccountManager.get().getAccountTypeByKey(accountKey);
                    }
                    if (AccountManager.get().isBound(loginId)) {
                        isBound = true;
                    }
                    if (isBound) {
                        isLoggedIn = AccountManager.get().isLoggedIn(loginId);
                    }
                }
                // Status is 1 only for a bound, logged-in type, so {"loginId":3} becomes
                // {"loginId":3,"status":1}. Any exception drops the reply.
                json.put("status", isLoggedIn ? 1 : 0);
                sendResult(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
