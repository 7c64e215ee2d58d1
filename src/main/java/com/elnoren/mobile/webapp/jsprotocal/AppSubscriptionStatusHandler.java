/*
 * Answers a web page's question of whether an app is subscribed for the current account. The
 * page's JSON names the app by appid or, failing that, by appurl. checkSubscription parses it and
 * asks isSubscribed to scan the stored subscriptions. The same JSON object is then sent back with
 * a status field added.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.app.dao.AppSubscriptionDao;
import com.elnoren.mobile.rss.dao.SubscribedAppDao;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_APP_SUBSCRIPTION_STATUS")
public class AppSubscriptionStatusHandler extends BaseProtocolHandler {
    public AppSubscriptionStatusHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        checkSubscription(params);
    }

    public void checkSubscription(String msg) {
        if (StringUtils.isEmpty(msg)) return;
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // verify info is subscribed
        boolean subscribed = false;
        String id = json.optString("appid");
        // An appid takes priority, and appurl is used only when appid is empty; a message with
        // neither gets no reply.
        if (StringUtils.isEmpty(id)) {
            // 如果appid为空，则根据appurl匹配是否已经订阅该应用
            String url = json.optString("appurl");
            // 如果appurl也为空，则不处理
            if (StringUtils.isEmpty(url)) return;
            subscribed = isSubscribed(url, false);
        } else {
            subscribed = isSubscribed(id, true);
        }
        // send back to js
        try {
            // status is 1 when subscribed and 0 otherwise, so the page gets its own fields echoed
            // back plus this flag.
            json.put("status", subscribed ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        sendResult(getWebClient(), json.toString());
    }

    /**
     * isId selects whether info is compared as an app id or as an app url. Each id from
     * SubscribedAppDao opens its own AppSubscriptionDao, the match is scoped to the current
     * account's uid and fid, and the scan stops at the first hit.
     */
    public boolean isSubscribed(String info, boolean isId) {
        SubscribedAppDao subscribedAppDao = SubscribedAppDao.getInstance(activity);
        List<String> appIdList = subscribedAppDao.getAppIds();
        if (appIdList == null || appIdList.isEmpty()) return false;
        // app id match
        for (String id : appIdList) {
            AppSubscriptionDao appSubscriptionDao = AppSubscriptionDao.getInstance(getContext(), id);
            if (isId) {
                if (appSubscriptionDao.containsAppId(info, AccountManager.get().getAccount().getUid(),
                        AccountManager.get().getAccount().getFid()))
                    return true;
                else continue;
            }
            if (appSubscriptionDao.containsAppUrl(info,
                    AccountManager.get().getAccount().getUid(),
                    AccountManager.get().getAccount().getFid())) return true;
        }
        return false;
    }
}
