/*
 * Opens a user's subscriptions through ResourceUtils.openSubscription, passing the puid and a
 * pronoun string. The pronoun stays empty for the current account's own puid. Otherwise it is one
 * of three fixed strings, chosen by whether sex is 0, 1 or anything else.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.resource.ui.ResourceUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_SUBRES")
public class OpenUserSubResBridge extends BaseProtocolHandler {
    public OpenUserSubResBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                int puid = json.optInt("puid");
                int sex = json.optInt("sex");
                String pronoun = "";
                if (!StringUtils.isEqual(AccountManager.get().getAccount().getPuid(), "" + puid)) {
                    pronoun = sex == 0 ? "她" : sex == 1 ? "他" : "ta";
                }
                // The second and last arguments are always null and 0.
                ResourceUtils.openSubscription(this.activity, null, "" + puid, pronoun, 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
