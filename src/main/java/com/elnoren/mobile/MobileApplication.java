package com.elnoren.mobile;

import android.app.Application;

import com.elnoren.mobile.downloadspecial.database.DownloadDbHelper;
import com.elnoren.mobile.login.AccountHost;
import com.elnoren.mobile.statistics.account.AccountStatisticsInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.statistics.StatisticsInfo;
import com.selnevio.core.xutils.x;

/** The app's start-up: each part that must exist before the first screen is set up here. */
public class MobileApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The notes database and HTTP client (NoteRepository and the services use them).
        x.Ext.init(this);
        DownloadDbHelper.init(this);
        StatisticsInfo.install(new AccountStatisticsInfo());
        startAccounts();
    }

    /** Binds the account manager and signs in again silently when an account is stored. */
    public void startAccounts() {
        AccountHost host = new AccountHost(this);
        AccountManager.bindApplication(this, host, host).continueCertification();
    }
}
