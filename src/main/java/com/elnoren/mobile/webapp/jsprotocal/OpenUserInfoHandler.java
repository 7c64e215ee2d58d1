/*
 * Opens LoginInfoActivity for a user named by a web page, and ignores the request when the current
 * account is a guest.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtils;

import org.json.JSONObject;

/**
 * 打开用户信息界面
 */
@JsProtocol(value = "CLIENT_OPEN_USERINFO")
public class OpenUserInfoHandler extends BaseProtocolHandler {
    public OpenUserInfoHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtils.isBlank(params)) return;
        if (AccountManager.get().isGuestAccount()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String puid = jsonObject.optString("passportID");
            String source = jsonObject.optString("source");
            String uid = jsonObject.optString("UserID");
            Activity activity = this.activity;
            Intent intent = new Intent(activity, LoginInfoActivity.class);
            // Blank ids are turned into empty strings, so both extras are passed as non-null
            // values.
            if (StringUtils.isBlank(puid)) {
                puid = "";
            }
            if (StringUtils.isBlank(uid)) {
                uid = "";
            }
            // At least one of passportID and UserID must be present; with neither, a toast
            // explains and no screen opens.
            if (StringUtils.isBlank(puid) && StringUtils.isBlank(uid)) {
                ToastUtils.showText(this.activity, "puid和uid不能同时为空");
                return;
            }
            intent.putExtra("puid", puid);
            intent.putExtra("uid", uid);
            // showUnit is 1 only when source is exactly "zhuanti", and 0 for any other or missing
            // source.
            intent.putExtra("showUnit", StringUtils.isEqual(source, "zhuanti") ? 1 : 0);
            getContext().startActivity(intent);
        } catch (Exception e) {

            // Malformed JSON or a failed startActivity is printed and otherwise ignored.
            e.printStackTrace();
        }

    }
}
