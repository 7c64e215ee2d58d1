package com.elnoren.mobile.study.home;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginUrls;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.GsonProvider;

import java.io.IOException;

import okhttp3.ResponseBody;

/** Invite codes: the input page, the check against the server, and what a check hands back. */
public class InviteCodeManager {
    private static final String BASE_URL = "https://rec.example/";
    /** A page with the code input; it sends the code as CLIENT_CHANGE_CODE {"incode"}. */
    private static final String INPUT_URL = BASE_URL + "invitecode/input";
    /** Binding a new account ends with this request's RESULT_OK. */
    public static final int REQUEST_BIND_NEW_ACCOUNT = 889;
    private static final InviteCodeManager INSTANCE = new InviteCodeManager();

    private final InviteCodeApi api = NetworkClient.builder()
            .responseParser(new ResponseParser<InviteCodeResult>() {
                @Override
                public InviteCodeResult parseBody(ResponseBody responseBody) throws IOException {
                    return GsonProvider.getGson().fromJson(responseBody.string(), InviteCodeResult.class);
                }
            })
            .baseUrl(BASE_URL)
            .create(InviteCodeApi.class);

    public static InviteCodeManager getInstance() {
        return INSTANCE;
    }

    public void showInput(Context context) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(INPUT_URL);
        params.setTitle(context.getString(R.string.invite_code_title));
        params.setUseClientTool(1);
        params.setScalability(false);
        context.startActivity(new Intent(context, WebAppViewerShowSoftKeyActivity.class).putExtra("webViewerParams", params));
    }

    /**
     * Checks the code for the current account; the reply reaches the observer while the owner is started.
     *
     * @param fid    the unit to check in; -1: the account's own
     * @param type   what the page asks for (1: the home configuration, 2: the configuration, else the code)
     * @param source where the request comes from, passed on
     */
    public void checkCode(LifecycleOwner owner, String code, int fid, int type, int source,
                          Observer<ApiResponse<InviteCodeResult>> observer) {
        Account account = AccountManager.get().getAccount();
        api.check(code, account.getPuid(), fid < 0 ? account.getFid() : String.valueOf(fid), type, source)
                .observe(owner, observer);
    }

    public void saveHomeConfig(Context context, InviteCode homeConfig) {
        prefs(context).edit().putString("homeConfig", GsonProvider.getGson().toJson(homeConfig)).apply();
    }

    public void saveConfig(Context context, InviteCodeData config) {
        prefs(context).edit().putString("config", GsonProvider.getGson().toJson(config)).apply();
    }

    /**
     * Opens the login page of the account's unit (its fid) for the given login type in the web viewer,
     * started by the given activity for {@link #REQUEST_BIND_NEW_ACCOUNT}; the login answers RESULT_OK.
     */
    public void bindNewAccount(Context context, Account account, int loginid, String code) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(loginid == 2 ? LoginUrls.buildBindUrl() : LoginUrls.buildOpenIdLoginUrl(account.getFid()));
        params.setUseClientTool(1);
        ((Activity) context).startActivityForResult(
                new Intent(context, WebAppViewerActivity.class).putExtra("webViewerParams", params), REQUEST_BIND_NEW_ACCOUNT);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("invite_code", Context.MODE_PRIVATE);
    }
}
