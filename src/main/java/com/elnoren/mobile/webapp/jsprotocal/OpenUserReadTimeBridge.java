/*
 * Opens the reading-time web page in WebAppViewerActivity, but only when the page's puid is the
 * current account's; a request for any other user is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_READTIME")
public class OpenUserReadTimeBridge extends BaseProtocolHandler {
    public OpenUserReadTimeBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                int puid = json.optInt("puid");
                // The int puid is compared as text, so 42 is compared as "42"; a missing puid
                // reads as 0.
                if (StringUtils.isEqual(AccountManager.get().getAccount().getPuid(), "" + puid)) {
                    openReadTimePage(this.activity);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void openReadTimePage(Activity context) {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        // The URL comes from ApiUrls, and useClientTool is sent as 1.
        intent.putExtra("url", ApiUrls.getReadTimeUrl());
        intent.putExtra("useClientTool", 1);
        context.startActivity(intent);
    }
}
