/*
 * Opens PersonAttentionActivity with attentionType 2 for a user given by puid, realname and sex in
 * the page's JSON. A new Account built from those fields is passed as a Parcelable together with
 * an isCurrentUser flag. Any exception is printed and no screen opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_FOCUSON")
public class OpenUserFocusOnBridge extends BaseProtocolHandler {
    public OpenUserFocusOnBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                // optInt and optString fall back to 0 and an empty string, so a bare {} opens the
                // page for puid "0" with no name.
                int puid = json.optInt("puid");
                String realname = json.optString("realname");
                int sex = json.optInt("sex");
                boolean isCurrentUser = false;
                // This is true only when the account's puid string equals the request's puid, so
                // "77" matches 77.
                if (StringUtils.isEqual(AccountManager.get().getAccount().getPuid(), "" + puid)) {
                    isCurrentUser = true;
                }
                Account account = new Account();
                account.setPuid("" + puid);
                account.setName(realname);
                account.setSex(sex);
                openPersonAttention(this.activity, isCurrentUser, account);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void openPersonAttention(Activity context, boolean isCurrentUser, Account user) {
        Intent intent = new Intent(context, PersonAttentionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCurrentUser", isCurrentUser);
        bundle.putParcelable("user", user);
        // This sends 2 where OpenUserFocusBridge sends 1, with the same activity and keys.
        bundle.putInt("attentionType", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
