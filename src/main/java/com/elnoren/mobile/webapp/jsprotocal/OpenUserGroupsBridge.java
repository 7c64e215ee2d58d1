/*
 * Opens a personal info page in FragmentContainerActivity for the user a web page names, with a
 * title that depends on whose groups are shown. The title comes from comparing the current
 * account's puid with the request's, and from the request's sex. The user is passed as a new
 * Account Parcelable; parse or runtime errors are printed and nothing opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.login.personalInfo.PersonalInfoFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_GROUPS")
public class OpenUserGroupsBridge extends BaseProtocolHandler {
    public OpenUserGroupsBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                int puid = json.optInt("puid");
                String realname = json.optString("realname");
                int sex = json.optInt("sex");
                String currentUserPuid = AccountManager.get().getAccount().getPuid();
                // The user's own puid picks the my-groups string. Otherwise sex 0, sex 1 and any
                // other value each pick their own string: sex 2 picks taAddedGroup, while a
                // request with no sex reads as 0.
                String title = StringUtils.isEqual(currentUserPuid, "" + puid) ? activity.getString(R.string.something_xuexitong_myAddedGroup) : sex == 0 ? activity.getString(R.string.something_xuexitong_herAddedGroup) : sex == 1 ? activity.getString(R.string.something_xuexitong_hisAddedGroup) : activity.getString(R.string.something_xuexitong_taAddedGroup);
                Account account = new Account();
                account.setPuid("" + puid);
                account.setName(realname);
                account.setSex(sex);
                // The group count passed is always 0.
                openPersonInfoPage(this.activity, 0, title, account);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void openPersonInfoPage(Activity context, int groupCount, String title, Account contact) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        // The fragment is named by its class under "fragment"; the user, count and title go in as
        // top-level extras.
        intent.putExtra("fragment", PersonalInfoFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", contact);
        bundle.putInt("addedGroupCount", groupCount);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
