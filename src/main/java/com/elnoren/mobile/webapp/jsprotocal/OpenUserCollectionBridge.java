/*
 * Opens a user's collection screen for the puid a web page sends. The current user's own puid
 * leads to ResourceActivity, and any other positive puid leads to a container activity hosting
 * CollectionFragment. Anything else, and any parse or runtime error, opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ui.CollectionFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_COLLECTION")
public class OpenUserCollectionBridge extends BaseProtocolHandler {
    public OpenUserCollectionBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                // optInt gives 0 when puid is missing. The int is turned into a string to compare
                // with the account's puid string, so 1024 becomes "1024".
                int puid = json.optInt("puid");
                String realname = json.optString("realname");
                if (StringUtils.isEqual(AccountManager.get().getAccount().getPuid(), "" + puid)) {
                    openResourcePage(this.activity);
                } else if (puid > 0) {
                    openCollectionPage(this.activity, realname, "" + puid);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void openResourcePage(Activity context) {
        Intent intent = new Intent(context, ResourceActivity.class);
        Bundle bundle = new Bundle();
        // The flag travels inside a bundle under "args" rather than as a top-level extra.
        bundle.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    private void openCollectionPage(Activity context, String realname, String puid) {
        Intent intent = new Intent(context, ContainerFragmentActivity.class);
        // The container gets the fragment by class name, with its arguments in a bundle under
        // "data": realname, a fixed title string and the puid string.
        intent.putExtra("class", CollectionFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("name", realname);
        bundle.putString("commonTitle", "收藏");
        bundle.putString("puid", puid);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }
}
