/*
 * Supplies the statistics layer with the user id and folder id of the account currently held by
 * AccountManager; the context argument is not used.
 */
package com.elnoren.mobile.statistics.account;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.statistics.StatisticsInfo;

public class AccountStatisticsInfo extends StatisticsInfo {
    @Override
    public String getUserId(Context context) {
        return AccountManager.get().getAccount().getUid();
    }

    @Override
    public String getFolderId(Context context) {
        return AccountManager.get().getAccount().getFid();
    }
}
