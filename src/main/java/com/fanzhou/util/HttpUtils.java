package com.fanzhou.util;

import android.text.TextUtils;

import com.elnoren.library.network.ServerSetting;
import com.elnoren.library.network.cookie.CookieHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP calls over HttpURLConnection, through the server setting. */
public final class HttpUtils {
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) elnoren-mobile";

    private HttpUtils() {
    }

    /** GETs the URL and returns the body; with {@code withCookies} the app's cookies for the URL go with it. */
    public static String getContent(String url, boolean withCookies) throws IOException {
        String resolved = ServerSetting.resolve(url);
        HttpURLConnection conn = (HttpURLConnection) new URL(resolved).openConnection();
        try {
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            if (withCookies) {
                conn.setRequestProperty("Cookie", TextUtils.join("; ", CookieHelper.getCookies(resolved)));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
