package com.selnevio.core.xutils.http;

/** Readable name of {@link RequestParams} used with {@code HttpManager.getInstance().send(..)}. */
public class HttpRequest extends RequestParams {
    public HttpRequest(String uri) {
        super(uri);
    }
}
