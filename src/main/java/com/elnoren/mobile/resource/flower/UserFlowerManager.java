/*
 * loadUserFlowers builds the request URL on the caller's thread and fetches it inside
 * doInBackground. That step returns either the parsed List<UserFlower> or a String describing the
 * failure. onPostExecute then chooses the callback by the result's type, so the single Object
 * result carries both outcomes.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.LoaderManager;

import com.elnoren.download.MyAsyncTask;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.HttpUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Loads users' flower statistics from the server: {"result":1,"data":[{"uid","count":{"flower"}}]}. */
public class UserFlowerManager {
    private static final String FLOWERS_URL = "https://rec.example/flower/count";
    private static final UserFlowerManager INSTANCE = new UserFlowerManager();

    public interface FlowerCallback {
        void onSuccess(List<UserFlower> list);

        void onFailure(String error);
    }

    public static UserFlowerManager getInstance() {
        return INSTANCE;
    }

    /** The statistics of the users {@code uids} (comma-separated) as {@code uid} of unit {@code fid} sees them, on a worker. */
    public void loadUserFlowers(Activity activity, LoaderManager loaderManager, String uids, String uid, String fid,
                                final FlowerCallback callback) {
        // Uri.Builder encodes each query value, so commas in uids reach the server as part of one
        // parameter.
        final String url = Uri.parse(FLOWERS_URL).buildUpon().appendQueryParameter("uids", uids)
                .appendQueryParameter("uid", uid).appendQueryParameter("fid", fid).toString();
        new MyAsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    JsonObject reply = GsonProvider.getGson().fromJson(HttpUtils.getContent(url, false), JsonObject.class);
                    // A reply such as {"result":0,"msg":"busy"} fails with "busy"; {"result":0}
                    // without msg fails with "result 0".
                    if (reply.get("result").getAsInt() != 1) {
                        return reply.has("msg") ? reply.get("msg").getAsString() : "result " + reply.get("result");
                    }
                    return GsonProvider.getGson().fromJson(reply.get("data"), new TypeToken<List<UserFlower>>() {
                    }.getType());
                } catch (Exception e) {
                    // Any exception, including one from a missing result field, becomes its
                    // toString text for onFailure.
                    return String.valueOf(e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                // The type test separates the two outcomes: a List always came from the data
                // field, and anything else is the error String.
                if (result instanceof List) {
                    callback.onSuccess((List<UserFlower>) result);
                } else {
                    callback.onFailure((String) result);
                }
            }
        }.execute();
    }
}
