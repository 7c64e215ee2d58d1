package com.elnoren.library.network.cookie;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

/** The one cookie store of the app: android.webkit.CookieManager, shared by web pages and the HTTP clients. */
public final class CookieHelper {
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
