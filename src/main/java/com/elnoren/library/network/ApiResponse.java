package com.elnoren.library.network;

/** The outcome of a {@link NetworkClient} call: the parsed body, or what made the call fail. */
public class ApiResponse<T> {
    public final T data;
    private final Throwable error;

    ApiResponse(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null && data != null;
    }
}
