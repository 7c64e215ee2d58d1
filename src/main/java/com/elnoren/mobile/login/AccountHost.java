package com.elnoren.mobile.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountManagerCallback;
import com.elnoren.study.account.AccountStorage;
import com.elnoren.study.account.AppBridge;

/**
 * What the app does for the account manager: opens pages (in the web-app viewer) and the login screen,
 * certifies, prompts.
 */
public class AccountHost implements AccountManagerCallback, AppBridge {
    private static final String KEY_FIRST_VERSION = "firstInstallVersionName";
    private final Context context;

    public AccountHost(Context context) {
        this.context = context.getApplicationContext();
    }

    /** In the web viewer, with the JS bridge (bind pages go on through CLIENT_BIND_XUEHAO). */
    @Override
    public void openWebpage(String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        start(new Intent(context, WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }

    /** Signs in again silently when an account is stored, else asks for a login. */
    @Override
    public void requestContinueCertification() {
        if (AccountStorage.getAccount(context) != null) {
            AccountManager.get().continueCertification();
        } else {
            jumpToLoginPage();
        }
    }

    @Override
    public void jumpToLoginPage() {
        start(new Intent(context, LoginActivity.class));
    }

    @Override
    public void requestCertification(String url) {
        AccountManager.get().certification(url);
    }

    @Override
    public boolean onCertificationBefore() {
        return false;
    }

    @Override
    public boolean onCertificationError(String errorMsg, boolean showErrorPrompt) {
        if (showErrorPrompt) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /** The session is over: the user logs in again. */
    @Override
    public boolean onCertificationFailure(String errorMsg, boolean showErrorPrompt) {
        onCertificationError(errorMsg, showErrorPrompt);
        jumpToLoginPage();
        return true;
    }

    @Override
    public boolean onCertificationInterrupted() {
        return true;
    }

    /** The version name of the first start, kept from then on. */
    @Override
    public String getFirstInstallVersionName() {
        SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_FIRST_VERSION)) {
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                prefs.edit().putString(KEY_FIRST_VERSION, versionName == null ? "" : versionName).apply();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return prefs.getString(KEY_FIRST_VERSION, "");
    }

    private void start(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
