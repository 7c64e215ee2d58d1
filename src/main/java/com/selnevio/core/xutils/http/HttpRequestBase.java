package com.selnevio.core.xutils.http;

/** The request's multipart switch under its readable name ({@link RequestParams#setMultipart(boolean)}). */
public interface HttpRequestBase {
    void setMultipart(boolean multipart);
}
