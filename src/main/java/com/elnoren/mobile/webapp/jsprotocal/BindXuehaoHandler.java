/*
 * Receives a binding request from a web page and starts account certification through
 * AccountManager with the page's ignoreUrl.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_BIND_XUEHAO")
public class BindXuehaoHandler extends BaseProtocolHandler {
    public BindXuehaoHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(final String params) {
        // Blank input is ignored, and JSON parse errors are printed and dropped, so the page gets
        // no reply either way.
        if (StringUtils.isBlank(params)) return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            String bindUrl = jsonObject.optString("bindUrl");
            String ignoreUrl = jsonObject.optString("ignoreUrl");
            bindAccount(ignoreUrl, bindUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindAccount(String ignoreUrl, String bindUrl) {
        // Certification goes through the shared AccountManager instance rather than this handler's
        // activity.
        AccountManager.get().requestCertification(ignoreUrl);
    }

}
