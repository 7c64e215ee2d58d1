/*
 * update reads the account on the caller's thread, then starts a new thread that fetches the list
 * for the account's uid and fid. The thread parses each returned item, stamps it with the
 * account's uid and fid, and saves it through ResourceDao. Only after every item is saved does it
 * post ResourceListRefresher.refresh to the main thread, because LiveData.setValue must run there.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.library.network.ServerSetting;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Reloads the user's resources from the server into the local store, then refreshes the lists. */
public class ResourceHelper {
    /** {"result":1,"data":[resource, ...]} for the given user and unit. */
    private static final String LIST_URL = "https://rec.example/resource/list";
    private static final ResourceHelper INSTANCE = new ResourceHelper();

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ServerSetting.INTERCEPTOR).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    public void update(Context context) {
        // The worker keeps only the application context, so it holds no reference to the caller,
        // such as an activity.
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.get().getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUrl url = HttpUrl.get(LIST_URL).newBuilder()
                        .addQueryParameter("uid", account.getUid())
                        .addQueryParameter("fid", account.getFid())
                        .build();
                // Try-with-resources closes the response. A network, body or JSON failure ends at
                // the catch: items saved before the failure stay stored, and no refresh is posted.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    JSONObject json = new JSONObject(response.body().string());
                    // Any result other than 1 stores nothing and posts no refresh.
                    if (json.optInt("result") != 1) {
                        return;
                    }
                    JSONArray data = json.optJSONArray("data");
                    // A missing data array skips the loop, but the refresh is still posted.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        Resource resource = ResourceParser.parse(data.getJSONObject(i));
                        // Owner and unit come from the account read before the thread started, not
                        // from the JSON; owner is the column that ResourceDao's lookups filter on.
                        resource.setOwner(account.getUid());
                        resource.setUnitId(account.getFid());
                        ResourceDao.getInstance(appContext).save(resource);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceListRefresher.getInstance().refresh();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
