/*
 * Stores a resource sent by a web page for the current account and then refreshes resource lists.
 * The JSON is parsed into a Resource stamped with the account's uid and fid. One catalog id hands
 * off to ResourceHelper's update instead. Every other resource is written on a new thread, and the
 * list refresh is posted back to the main looper.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceListRefresher;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_UPDATE_RESOURCE")
public class ResourceUpdateHandler extends BaseProtocolHandler {

    /**
     * Bound to the main looper in the constructor, so posts from the worker thread run on the main
     * thread.
     */
    private Handler mainHandler;

    public ResourceUpdateHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handle(String params) {
        try {
            if (!StringUtils.isBlank(params)) {

                JSONObject jsonObject = new JSONObject(params);
                final Resource resource = ResourceParser.parse(jsonObject);
//		for my resource
                resource.setOwner(AccountManager.get().getAccount().getUid());
                resource.setUnitId(AccountManager.get().getAccount().getFid());

                // Resources with cataid 100000002 are not saved here at all; the update is left
                // entirely to ResourceHelper.
                if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
                    ResourceHelper.getInstance().update(activity);
                } else {
                    // The application context is captured, so the worker thread uses it instead of
                    // the activity.
                    final Context context = activity.getApplicationContext();
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            ResourceDao.getInstance(context).save(resource);
                            ResourceLog findLog = ResourceLogDao.getInstance(context).getLog(AccountManager.get().getAccount().getUid(), resource.getCataid(), resource.getKey());
                            // When a log entry exists for this uid, catalog and key, its JSON is
                            // replaced with the resource re-read from ResourceDao, so the log
                            // matches what was just saved. Without a log entry, nothing more is
                            // written.
                            if (findLog != null) {
                                Resource savedResource = ResourceDao.getInstance(context).get(AccountManager.get().getAccount().getUid(), resource.getCataid(), resource.getKey());
                                findLog.setResourceJson(GsonProvider.getGson().toJson(savedResource));
                                ResourceLogDao.getInstance(context).update(findLog);
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResourceListRefresher.getInstance().refresh();
                                }
                            });
                        }
                    };
                    new Thread(run).start();
                }
            }
        } catch (Exception e) {
            // Parse and account errors are printed here; errors inside the worker thread are not
            // caught by this block.
            e.printStackTrace();
        }

    }

}
