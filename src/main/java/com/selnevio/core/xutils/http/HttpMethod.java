/*
 * The request verbs; GET and DELETE put body parameters into the URL query.
 */
package com.selnevio.core.xutils.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
