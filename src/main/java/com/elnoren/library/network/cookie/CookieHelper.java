package com.elnoren.library.network.cookie;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** The one cookie store of the app: android.webkit.CookieManager, shared by web pages and the HTTP clients. */
public final class CookieHelper {
    /** The store as OkHttp's cookie jar: the app's HTTP clients send and keep cookies here. */
    public static final CookieJar JAR = new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<String> values = new ArrayList<>();
            for (Cookie cookie : cookies) {
                values.add(cookie.toString());
            }
            setCookies(url.toString(), values);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            for (String value : getCookies(url.toString())) {
                Cookie cookie = Cookie.parse(url, value);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
    };

    private CookieHelper() {
    }

    /** The "name=value" cookies sent to the given URL; never null. */
    public static List<String> getCookies(String url) {
        List<String> cookies = new ArrayList<>();
        String header = CookieManager.getInstance().getCookie(url);
        if (header != null) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().length() > 0) {
                    cookies.add(cookie.trim());
                }
            }
        }
        return cookies;
    }

    /** Stores each cookie (a Set-Cookie value) for the given URL. */
    public static void setCookies(String url, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }
        cookieManager.flush();
    }

    public static void removeAllCookies(ValueCallback<Boolean> callback) {
        CookieManager.getInstance().removeAllCookies(callback);
    }
}
