/*
 * Builds Retrofit API interfaces over one shared OkHttpClient whose interceptor rewrites each URL
 * through ServerSetting and whose cookie jar is CookieHelper's store. The Builder holds a parser
 * and a base URL, and create installs two factories. A converter runs that parser on every reply
 * body. A call adapter turns each LiveData<ApiResponse<T>> method into a LiveData that enqueues
 * its call when it is first observed and posts the outcome once.
 */
package com.elnoren.library.network;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.library.network.cookie.CookieHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Builds Retrofit API interfaces whose methods return {@code LiveData<ApiResponse<T>>}: the call starts
 * when the LiveData is first observed, the body becomes T by the given parser. Requests go through the
 * server setting and carry the app's cookies (the signed-in session).
 */
public final class NetworkClient {
    /**
     * Shared by every API built here, so they all share its connection pool, the URL rewriting and
     * the cookies.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(ServerSetting.INTERCEPTOR).cookieJar(CookieHelper.JAR).build();

    private NetworkClient() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ResponseParser<?> parser;
        private String baseUrl;

        public Builder responseParser(ResponseParser<?> parser) {
            this.parser = parser;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public <T> T create(Class<T> api) {
            // The parser is read into a local at create time, so a later responseParser call on
            // the same Builder leaves APIs already created unchanged.
            final ResponseParser<?> bodyParser = parser;
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CLIENT)
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                            // One converter serves every type: it ignores the requested type, and
                            // the value is whatever the parser returns.
                            return new Converter<ResponseBody, Object>() {
                                @Override
                                public Object convert(ResponseBody body) throws IOException {
                                    return bodyParser.parseBody(body);
                                }
                            };
                        }
                    })
                    .addCallAdapterFactory(new CallAdapter.Factory() {
                        @Override
                        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                            // Returning null declines this return type and leaves it to Retrofit's
                            // other adapter factories.
                            if (getRawType(returnType) != LiveData.class) {
                                return null;
                            }
                            // For LiveData<ApiResponse<Book>> this gives ApiResponse<Book>, and
                            // the next line gives Book, which becomes the type handed to the
                            // converter. Both levels must be parameterized, or the casts throw
                            // ClassCastException.
                            Type response = getParameterUpperBound(0, (ParameterizedType) returnType);
                            return new LiveDataAdapter(getParameterUpperBound(0, (ParameterizedType) response));
                        }
                    })
                    .build()
                    .create(api);
        }
    }

    private static final class LiveDataAdapter implements CallAdapter<Object, LiveData<ApiResponse<Object>>> {
        private final Type responseType;

        LiveDataAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public LiveData<ApiResponse<Object>> adapt(final Call<Object> call) {
            return new LiveData<ApiResponse<Object>>() {
                // onActive runs again each time observers go from none to some, but a Retrofit
                // Call can be enqueued only once, so this flag limits it to the first time.
                private final AtomicBoolean started = new AtomicBoolean();

                @Override
                protected void onActive() {
                    if (started.compareAndSet(false, true)) {
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                // postValue works from any thread. A non-2xx reply becomes an
                                // IOException such as "HTTP 404". A 2xx reply with a null body
                                // gives both fields null, which isSuccessful treats as a failure.
                                postValue(response.isSuccessful()
                                        ? new ApiResponse<>(response.body(), null)
                                        : new ApiResponse<>(null, new IOException("HTTP " + response.code())));
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                // Network failures and IOExceptions thrown by the parser both
                                // arrive here.
                                postValue(new ApiResponse<>(null, t));
                            }
                        });
                    }
                }
            };
        }
    }
}
