package com.elnoren.library.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server setting: when the system property {@code app.server.url} holds a base URL, every request the
 * project makes to one of the hosts its code names goes to that base URL instead (same path and query).
 * Every HTTP path of the project goes through {@link #resolve(String)} or {@link #INTERCEPTOR}.
 */
public final class ServerSetting {
    public static final String PROPERTY = "app.server.url";

    public static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = HttpUrl.get(resolve(request.url().toString()));
            return chain.proceed(request.newBuilder().url(url).build());
        }
    };

    private ServerSetting() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null || !url.matches("(?i)https?://.*")) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        return base.replaceAll("/+$", "") + rest;
    }
}
