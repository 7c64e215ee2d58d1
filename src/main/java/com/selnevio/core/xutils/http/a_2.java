package com.selnevio.core.xutils.http;

/** Short name of the request's multipart switch ({@link RequestParams#a(boolean)}). */
public interface a_2 {
    void a(boolean multipart);
}
