/*
 * Login screen with three ways in. The activity passes itself to AccountManager as the callback
 * for every request. Name and password, or name and SMS code, need a non-empty name, and a
 * third-party login needs none. Errors and request results come back as toasts, and an account
 * listener closes the screen once any login succeeds. The name field starts with AccountManager's
 * input account, or else with the last name stored through addAccountRecord.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnoren.library.util.StringUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.RequestCodeCallback;
import com.elnoren.study.account.SimpleAccountListener;

import java.util.Collections;
import java.util.Map;

/**
 * The login screen: name + password, or an SMS code, or an outside (third-party) account. Closes on login.
 * The captcha token and the third-party sign-in are stand-ins: GEETEST and OUTSIDE_ACCOUNT below.
 */
public class LoginActivity extends FragmentActivity implements LoginCallback, RequestCodeCallback, View.OnClickListener {
    /** Stand-in for the captcha widget's token. */
    static final String GEETEST = "standin-geetest";
    /** Stand-in for the third-party sign-in SDK: the headers naming its (one) outside account. */
    static final Map<String, String> OUTSIDE_ACCOUNT = Collections.singletonMap("fanya-token", "standin-outside-user");
    /**
     * The name in the prefs file "login" under "lastAccount" is written by addAccountRecord and
     * read in onCreate.
     */
    private static final String PREFS = "login";
    private static final String KEY_LAST_ACCOUNT = "lastAccount";

    private EditText nameView;
    private EditText passwordView;
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameView = (EditText) findViewById(R.id.etName);
        passwordView = (EditText) findViewById(R.id.etPassword);
        codeView = (EditText) findViewById(R.id.etCode);
        String input = AccountManager.get().getInputAccount();
        // A non-empty input account wins over the remembered name, and with neither the field
        // starts empty.
        nameView.setText(StringUtils.isEmpty(input) ? getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_LAST_ACCOUNT, "") : input);
        // These four buttons are the only ones routed to onClick, so its final else branch is
        // reached only by btnCodeLogin.
        for (int id : new int[]{R.id.btnLogin, R.id.btnRequestCode, R.id.btnCodeLogin, R.id.btnThirdPart}) {
            findViewById(id).setOnClickListener(this);
        }
        // The listener is registered with this activity as its owner, and on success it finishes
        // the screen whichever of the three paths signed in.
        AccountManager.get().addAccountListener(this, new SimpleAccountListener() {
            @Override
            public void onLoginSuccess() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        String name = nameView.getText().toString().trim();
        int id = v.getId();
        // The third-party path is checked before the name, since it uses only the OUTSIDE_ACCOUNT
        // headers and never the typed name.
        if (id == R.id.btnThirdPart) {
            AccountManager.get().thirdPartLogin(this, OUTSIDE_ACCOUNT, this);
        } else if (StringUtils.isEmpty(name)) {
            toast(getString(R.string.login_input_name));
        } else if (id == R.id.btnRequestCode) {
            AccountManager.get().requestCode(this, GEETEST, name, this);
        } else if (id == R.id.btnLogin) {
            // The password is taken untrimmed, so leading or trailing spaces reach the login,
            // while the name and the code are trimmed.
            String password = passwordView.getText().toString();
            if (StringUtils.isEmpty(password)) {
                toast(getString(R.string.login_input_password));
            } else {
                AccountManager.get().login(this, name, password, GEETEST, this);
            }
        } else {
            String code = codeView.getText().toString().trim();
            if (StringUtils.isEmpty(code)) {
                toast(getString(R.string.login_input_code));
            } else {
                AccountManager.get().loginByCode(this, name, code, GEETEST, this);
            }
        }
    }

    @Override
    public void onLoginBefore() {
    }

    @Override
    public void onLoginError(String errorMsg) {
        toast(errorMsg);
    }

    @Override
    public void onLoginInterrupted() {
    }

    /** Remembers the name, offered again when the screen opens with no account signed in. */
    @Override
    public void addAccountRecord(String account) {
        // apply() writes asynchronously, so the value may not be on disk yet if the process ends
        // right away.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_LAST_ACCOUNT, account).apply();
    }

    /** Opens the page binding the outside account; the page may go on unbound by the ignore URL (CLIENT_BIND_XUEHAO). */
    @Override
    public void bindStudentId(String bindUrl, String ignoreUrl) {
        // The bind page opens in the web viewer with the client tool flag set to 1, as openWebpage
        // does in AccountHost.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(bindUrl);
        params.setUseClientTool(1);
        startActivity(new Intent(this, WebAppViewerActivity.class).putExtra("webViewerParams", params));
    }

    @Override
    public void onRequestBefore() {
    }

    @Override
    public void onSuccess(String msg) {
        toast(msg);
    }

    @Override
    public void onError(String errorMsg) {
        toast(errorMsg);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
