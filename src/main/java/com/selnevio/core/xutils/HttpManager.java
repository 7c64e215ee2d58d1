/*
 * Sends HTTP requests through one shared OkHttpClient on a cached thread pool and delivers every
 * callback on the main thread through Handler posts. request hands the work to a worker thread.
 * The worker reports onStarted to progress callbacks, runs execute to build and send the call,
 * then posts onSuccess or onError followed by onFinished. execute returns the body text, or
 * streams the body into a file when the params give a save path; counted and loading add upload
 * and download progress for ProgressCallback callers.
 */
package com.selnevio.core.xutils;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.library.network.ServerSetting;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The project's HTTP client (OkHttp, through {@link ServerSetting}): runs each request on a worker thread and
 * reports on the main thread: onSuccess with the body String (the File when a save path is set) or onError,
 * then onFinished. Obtained as {@code x.http()} or {@link #getInstance()}.
 */
public class HttpManager {
    /**
     * Created when the class loads; every caller shares it, its client and its thread pool.
     */
    private static final HttpManager INSTANCE = new HttpManager();

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ServerSetting.INTERCEPTOR).build();
    /**
     * Creates threads as needed, so requests run in parallel and may finish in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public <T> void request(final HttpMethod method, final RequestParams params, final Callback.CommonCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof Callback.ProgressCallback) {
                    // Posted from the worker before the request starts; posts to the main looper
                    // run in order, so onStarted comes before any onLoading or result.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((Callback.ProgressCallback<T>) callback).onStarted();
                        }
                    });
                }
                Object result = null;
                Throwable error = null;
                try {
                    result = execute(method, params, callback);
                } catch (Throwable e) {
                    error = e;
                }
                final Object success = result;
                final Throwable failure = error;
                post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (failure == null) {
                            try {
                                // success is a String or a File depending on the save path, and T
                                // must match it. An exception thrown by onSuccess goes to onError
                                // with true, while a failed request gives false.
                                callback.onSuccess((T) success);
                            } catch (Throwable e) {
                                callback.onError(e, true);
                            }
                        } else {
                            callback.onError(failure, false);
                        }
                        // Runs after either outcome, once per request.
                        callback.onFinished();
                    }
                });
            }
        });
    }

    /** GET (a download when the params name a save path). */
    public <T> void get(RequestParams params, Callback.CommonCallback<T> callback) {
        request(HttpMethod.GET, params, callback);
    }

    /** POST (an upload when the params hold files). */
    public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
        request(HttpMethod.POST, params, callback);
    }

    private Object execute(HttpMethod method, RequestParams params, Callback.CommonCallback<?> callback) throws IOException {
        Request.Builder request = new Request.Builder().url(params.url(method));
        for (Map.Entry<String, String> header : params.headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // Only POST and PUT carry a body; other methods get null, since OkHttp rejects a body on
        // GET.
        boolean hasBody = method == HttpMethod.POST || method == HttpMethod.PUT;
        request.method(method.name(), hasBody ? counted(params.body(), callback) : null);
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                // Any status outside 2xx becomes an IOException naming the code and the URL, which
                // reaches onError.
                throw new IOException("HTTP " + response.code() + " " + response.request().url());
            }
            if (params.getSaveFilePath() == null) {
                // Reads the whole body into memory as text; the response is closed when the try
                // block exits.
                return body.string();
            }
            File file = new File(params.getSaveFilePath());
            if (file.getParentFile() != null) {
                // Creates missing parent folders; FileOutputStream then overwrites any existing
                // file.
                file.getParentFile().mkdirs();
            }
            // -1 when the server sends no length, in which case onLoading receives -1 as the
            // total.
            long total = body.contentLength();
            long current = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    // One post per read; e.g. reads of 8192, 8192 and 3616 bytes report 8192,
                    // 16384 and 20000.
                    loading(callback, total, current, true);
                }
            }
            return file;
        }
    }

    /** The body, reporting the bytes sent to a ProgressCallback. */
    private RequestBody counted(final RequestBody body, final Callback.CommonCallback<?> callback) {
        // Plain callbacks get the original body with no wrapper.
        if (!(callback instanceof Callback.ProgressCallback)) {
            return body;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                // Every write the body makes passes through this sink, which counts the bytes and
                // reports the running total as an upload.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long current;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        current += count;
                        loading(callback, total, current, false);
                    }
                });
                body.writeTo(counting);
                // Flushes the buffer so the last bytes reach the real sink, and are counted,
                // before writeTo returns.
                counting.flush();
            }
        };
    }

    private void loading(final Callback.CommonCallback<?> callback, final long total, final long current,
                         final boolean isDownloading) {
        // Only progress callbacks get onLoading; isDownloading is true for file downloads and
        // false for uploads.
        if (callback instanceof Callback.ProgressCallback) {
            post(new Runnable() {
                @Override
                public void run() {
                    ((Callback.ProgressCallback<?>) callback).onLoading(total, current, isDownloading);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        // Each call makes a Handler on the main looper, so callbacks run on the UI thread
        // whichever thread posts them.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
