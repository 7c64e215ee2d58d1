/*
 * Replies to a web page's request for account data. The accountKey in the page's JSON selects
 * which account info AccountManager returns, and that info's JSON string is sent back through
 * sendResponse.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_GET_USERINFO")
public class GetUserInfoHandler extends BaseProtocolHandler {
    public GetUserInfoHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String msg) {
        sendUserInfo(msg);
    }

    public void sendUserInfo(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        JSONObject json = null;
        String key = null;
        try {
            json = new JSONObject(msg);
            key = json.optString("accountKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A message that fails to parse ends here, as do an empty message and a missing activity,
        // so none of them gets a reply.
        if (json == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // send back to js
        String data = AccountManager.get().getAccountInfoByKey(key).getJsonString();
        sendResponse(data);
    }

}
