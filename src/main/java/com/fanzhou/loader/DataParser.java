package com.fanzhou.loader;

import android.content.Context;
import android.util.Log;

import com.fanzhou.common.GsonProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the app service's replies: {"result": status, "data": ...}. */
public final class DataParser {
    private DataParser() {
    }

    /** The reply's status. */
    public static void parseResultStatus(Context context, Result result) throws JSONException {
        result.setStatus(new JSONObject(result.getRawData()).optInt("result"));
    }

    /** The reply's status and, when it is 1, its data as the given type. */
    public static void parseObject(Context context, Result result, Class<?> type) throws JSONException {
        JSONObject json = new JSONObject(result.getRawData());
        result.setStatus(json.optInt("result"));
        if (result.getStatus() == 1) {
            result.setData(GsonProvider.getGson().fromJson(json.optString("data"), type));
        }
    }

    /** A request or its reply failed: status 0; the error is logged with the given message. */
    public static void processError(Context context, Result result, Exception e, String message) {
        result.setStatus(0);
        Log.w("DataParser", message == null ? "request failed" : message, e);
    }
}
