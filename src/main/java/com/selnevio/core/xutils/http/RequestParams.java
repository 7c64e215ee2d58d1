package com.selnevio.core.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * One request of {@link com.selnevio.core.xutils.HttpManager}: URL, headers, query and body parameters, multipart
 * files, and a file to download into ({@link #setSaveFilePath}).
 * GET and DELETE send the body parameters in the query.
 */
public class RequestParams {
    private final String uri;
    public final Map<String, String> headers = new LinkedHashMap<>();
    private final List<String[]> query = new ArrayList<>();
    private final List<String[]> body = new ArrayList<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private String bodyContent;
    private boolean multipart;
    private String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /** Header. */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Query parameter. */
    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    /** Body parameter; with a null name the value is the whole body (JSON). */
    public void addBodyParameter(String name, String value) {
        if (name == null) {
            bodyContent = value;
        } else {
            body.add(new String[]{name, value});
        }
    }

    /** Body parameter; a File is sent as a multipart file. */
    public void addParameter(String name, Object value) {
        if (value instanceof File) {
            files.put(name, (File) value);
        } else {
            addBodyParameter(name, String.valueOf(value));
        }
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    /** The file the reply is saved to; the callback then gets that File. */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** Resume a partial download; every caller passes false, so downloads start over. */
    public void setAutoResume(boolean autoResume) {
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    /** The URL with the query parameters (and, for GET and DELETE, the body parameters). */
    public String url(HttpMethod method) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(uri);
        List<String[]> all = new ArrayList<>(query);
        if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
            all.addAll(body);
        }
        for (String[] pair : all) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(pair[0], "UTF-8"))
                    .append('=').append(pair[1] == null ? "" : URLEncoder.encode(pair[1], "UTF-8"));
        }
        return url.toString();
    }

    /** The body of a POST or PUT: the raw content, a multipart form, or a url-encoded form. */
    public RequestBody body() throws FileNotFoundException {
        if (bodyContent != null) {
            return RequestBody.create(MediaType.get("application/json;charset=utf-8"), bodyContent);
        }
        if (multipart || !files.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] pair : body) {
                form.addFormDataPart(pair[0], pair[1] == null ? "" : pair[1]);
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                // A missing file fails here, before any byte of the request is sent.
                if (!file.getValue().isFile()) {
                    throw new FileNotFoundException(file.getValue().getPath());
                }
                form.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), file.getValue()));
            }
            return files.isEmpty() && body.isEmpty() ? new FormBody.Builder().build() : form.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (String[] pair : body) {
            form.add(pair[0], pair[1] == null ? "" : pair[1]);
        }
        return form.build();
    }

    @Override
    public String toString() {
        return uri;
    }
}
