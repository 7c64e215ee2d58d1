package com.elnoren.library.network.callback;

/** The outcome of a request: the parsed reply, or what made it fail. */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable t);
}
