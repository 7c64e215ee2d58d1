package com.elnoren.library.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

/** Turns a reply body into the API's result type. */
public interface ResponseParser<T> {
    T parseBody(ResponseBody responseBody) throws IOException;
}
