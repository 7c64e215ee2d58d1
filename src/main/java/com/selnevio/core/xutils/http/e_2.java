package com.selnevio.core.xutils.http;

/** Short name of {@link RequestParams}. */
public class e_2 extends RequestParams {
    public e_2(String uri) {
        super(uri);
    }
}
