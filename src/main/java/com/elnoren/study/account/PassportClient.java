package com.elnoren.study.account;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.library.network.ServerSetting;
import com.elnoren.library.network.callback.ResultCallback;
import com.elnoren.library.network.cookie.CookieHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The passport / SSO client. Cookies live in the app's one cookie store (CookieHelper), so the
 * session the passport step opens is the one web pages and loginSso use. Results arrive on the main
 * thread.
 */
class PassportClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(ServerSetting.INTERCEPTOR)
            .cookieJar(CookieHelper.JAR)
            .build();

    /** Method 1: password, 2: SMS code. An unknown name is registered. */
    void registerOrLogin(String username, String password, String geetest, int method, ResultCallback<PassportResult> callback) {
        FormBody form = new FormBody.Builder()
                .add("uname", nonNull(username))
                .add("code", nonNull(password))
                .add("loginType", String.valueOf(method))
                .add("geetest", nonNull(geetest))
                .build();
        send(new Request.Builder().url(ApiUrls.PASSPORT_BASE_URL + "v11/loginregister").post(form), PassportResult.class, callback);
    }

    /** Sends an SMS code to the given phone. */
    void requestCaptcha(String geetest, String username, ResultCallback<RequestCodeResult> callback) {
        FormBody form = new FormBody.Builder().add("uname", nonNull(username)).add("geetest", nonNull(geetest)).build();
        send(new Request.Builder().url(ApiUrls.PASSPORT_BASE_URL + "api/sendcaptcha").post(form), RequestCodeResult.class, callback);
    }

    /** Signs in with an outside (third-party) account, identified by the given headers. */
    void requestFanyaLogin(Map<String, String> headParams, ResultCallback<PassportResult> callback) {
        Request.Builder request = new Request.Builder().url(ApiUrls.PASSPORT_BASE_URL + "api/fanyalogin")
                .headers(Headers.of(headParams)).post(new FormBody.Builder().build());
        send(request, PassportResult.class, callback);
    }

    /** Opens the session at the URL the passport step returned. */
    void loginBySession(String url, ResultCallback<LoginResult> callback) {
        send(new Request.Builder().url(url), LoginResult.class, callback);
    }

    /** Signs in again with the stored SSO session cookie. */
    void loginSso(ResultCallback<LoginResult> callback) {
        send(new Request.Builder().url(ApiUrls.SSO_BASE_URL + "api/sso"), LoginResult.class, callback);
    }

    /** Certification: signs in through the given URL, which carries its own token. */
    void loginWithToken(String url, ResultCallback<LoginResult> callback) {
        send(new Request.Builder().url(url), LoginResult.class, callback);
    }

    private <T> void send(Request.Builder request, final Class<T> type, final ResultCallback<T> callback) {
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                Throwable error = null;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    result = gson.fromJson(response.body().string(), type);
                } catch (Throwable t) {
                    error = t;
                } finally {
                    response.close();
                }
                final T value = result;
                final Throwable failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onFailure(failure);
                        } else {
                            callback.onSuccess(value);
                        }
                    }
                });
            }
        });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
