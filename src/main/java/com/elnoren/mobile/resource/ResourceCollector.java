/*
 * Adds resources to the signed-in user's favorites and removes them, checking both the server and
 * the local ResourceDao table. Collecting shows a folder picker, then a worker thread drops
 * entries already stored locally, posts the rest to the server, and on success writes them into
 * the local table with fields set for the chosen folder. Removing shows a confirm dialog, then
 * sends a GET on a worker thread and deletes the local row if the server agrees. Both paths call
 * onStart on the calling thread and post UI refreshes and onResult through mHandler.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.ui.FolderPicker;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.resource.ui.ResourceUtils;
import com.elnoren.mobile.webapp.ui.ResourceNotifier;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ContextUtils;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceCollector {

    /**
     * The mode selects the success message, the request fields, how the reply is parsed and which
     * local rows are written.
     */
    private static final int MODE_SINGLE = 0;
    private static final int MODE_BATCH = 1;

    /**
     * onStart runs on the caller's thread before the worker starts; onResult is posted through
     * mHandler, and status 1 means success.
     */
    public interface CollectCallback {
        void onStart();
        void onResult(int status, String msg);
    }

    //资源收藏入口
    public void collectResource(Context context, Resource resource, CollectCallback callback) {
        // A single resource is wrapped in a one-element list so both entry points share
        // startCollect.
        List<Resource> list = new ArrayList<Resource>();
        list.add(resource);
        startCollect(context, list, MODE_SINGLE, callback);
    }

    public void collectResources(Context context, List<Resource> list, CollectCallback callback) {
        startCollect(context, list, MODE_BATCH, callback);
    }

    private void startCollect(final Context context, final List<Resource> resources, final int mode, final CollectCallback callback) {
        FolderSelectDialog folderSelectDialog = new FolderSelectDialog(context);
        folderSelectDialog.setOnFolderSelectedListener(new FolderPicker.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(final long newCatalogid, Resource data) {
                // The picked folder id becomes the target cfid; the listener's Resource argument
                // is ignored.
                uploadCollect(context, newCatalogid, resources, mode, callback);
            }
        });
        folderSelectDialog.show();
    }

    private void uploadCollect(final Context context, final long newCatalogid, final List<Resource> resources,
                               final int mode, final CollectCallback callback) {
        // Background work uses the application context; the original context is kept only to check
        // whether it is finishing before onResult.
        final Context appContext = context.getApplicationContext();
        // For a guest account a login is requested and the method returns before onStart, so the
        // callback hears nothing.
        if (AccountManager.get().isGuestAccount()) {
            AccountManager.get().requestLogin();
            return;
        }
        final String successMsg;
        if (mode == MODE_SINGLE) {
            successMsg = "已收藏到我的-收藏";
        } else {
            successMsg = "你已收藏了全部资源";
        }
        // One Result is shared by the worker and the final posted runnable; its status decides the
        // onResult message.
        final Result result = new Result();
        if (callback != null) callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> uploadData = new ArrayList<>();
                for (Resource res : resources) {
                    // Resources whose cataid equals this value are never uploaded.
                    if (StringUtils.isEqual(res.getCataid(), "100000017")) continue;
                    // A resource already stored locally for this uid, cataid and key is dropped,
                    // so repeated collecting does not resend it.
                    boolean hasCollected = ResourceDao.getInstance(appContext).contains(AccountManager.get().getAccount().getUid(),
                            res.getCataid(), res.getKey());
                    if (!hasCollected) {
                        uploadData.add(res);
                    }
                }
                // When nothing is left, no request is sent and the final post reports the Result's
                // untouched status.
                if (uploadData.isEmpty()) {
                } else {
                    JSONArray data = new JSONArray();
                    for (Resource r : uploadData) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("key", r.getKey());
                            obj.put("cataid", r.getCataid());
                            obj.put("content", r.getContent());
                            // The source comes from the content's "_source_" field; optInt gives 0
                            // when it is absent, and a parse failure leaves 0 without dropping the
                            // entry.
                            int source = 0;
                            try {
                                source = NBSJSONObjectInstrumentation.init(r.getContent()).optInt("_source_");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            obj.put("source", source);
                            data.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        String url = ApiUrls.getCollectUrl();
                        MultipartEntity entity = new MultipartEntity();
                        String puid = AccountManager.get().getAccount().getPuid();
                        entity.addPart("puid", new StringBody(puid, Charset.forName("UTF-8")));
                        // srcFolderId is read from the first uploaded item; the list is non-empty
                        // here because the empty case sent nothing.
                        if (mode == MODE_BATCH) {
                            entity.addPart("srcFolderId", new StringBody(uploadData.get(0).getCfid()+"", Charset.forName("UTF-8")));
                        }
                        entity.addPart("cfid", new StringBody(newCatalogid + "", Charset.forName("UTF-8")));
                        entity.addPart("data", new StringBody(NBSJSONArrayInstrumentation.toString(data), Charset.forName("UTF-8")));
                        try {
                            String jsonString = HttpUtils.post(url, entity);
                            result.setRawData(jsonString);
                            // A batch reply carries a Resource for the created folder, while a
                            // single reply is checked only for its status.
                            if (mode == MODE_BATCH) {
                                DataParser.parseObject(appContext, result, Resource.class);
                            } else {
                                DataParser.parseResultStatus(appContext, result);
                            }
                        } catch (Exception e) {
                            // Network or parse errors are handed to processError, which records
                            // the failure in the Result.
                            DataParser.processError(appContext, result, e, null);
                        }
                        if (result.getStatus() == 1) {
                            if (mode == MODE_BATCH) {
                                // The returned folder is stamped with the current uid, unit fid
                                // and a new order, then stored locally before its items.
                                Resource dataCollection = (Resource) result.getData();
                                dataCollection.setOwner(AccountManager.get().getAccount().getUid());
                                dataCollection.setUnitId(AccountManager.get().getAccount().getFid());
                                int order = ResourceDao.getInstance(appContext).getNewOrder();
                                dataCollection.setOrder(order);
                                ResourceDao.getInstance(appContext).insert(dataCollection);
                                //插入resource
                                FolderInfo folder = ResourceUtils.toFolderInfo(dataCollection);
                                // Items get orders just below the folder's: with order 50 and
                                // three items, sOrder starts at 46 and the items get 47, 48 and
                                // 49.
                                int sOrder = order - (uploadData.size() + 1);
                                for (Resource r : uploadData) {
                                    // The caller's field values are saved so the same objects can
                                    // be restored after the temporary values are inserted.
                                    long _cfid=r.getCfid();
                                    String _owner=r.getOwner();
                                    String _unitId=r.getUnitId();
                                    int _order=r.getOrder();
                                    
                                    // Items are filed under the cfid of the folder built from the
                                    // reply, not under newCatalogid.
                                    r.setCfid(folder.getCfid());
                                    r.setOwner(AccountManager.get().getAccount().getUid());
                                    r.setUnitId(AccountManager.get().getAccount().getFid());
                                    r.setOrder(++sOrder);
                                    // A second contains check keeps a row that appeared meanwhile
                                    // from being inserted twice.
                                    if (!ResourceDao.getInstance(appContext).contains(r.getOwner(),
                                            r.getCataid(), r.getKey())) {
                                        ResourceDao.getInstance(appContext).insert(r);
                                    }
                                    
                                    // Restoring the saved fields leaves the caller's Resource
                                    // objects as they were passed in.
                                    r.setCfid(_cfid);
                                    r.setOwner(_owner);
                                    r.setUnitId(_unitId);
                                    r.setOrder(_order);
                                }
                            } else {
                                // Single mode writes only the first passed resource, filed
                                // directly under the picked folder id.
                                int order = ResourceDao.getInstance(appContext).getNewOrder();
                                Resource r = resources.get(0);
                                
                                long _cfid=r.getCfid();
                                String _owner=r.getOwner();
                                String _unitId=r.getUnitId();
                                int _order=r.getOrder();
                                
                                r.setCfid(newCatalogid);
                                r.setOwner(AccountManager.get().getAccount().getUid());
                                r.setUnitId(AccountManager.get().getAccount().getFid());
                                r.setOrder(order);
                                if (!ResourceDao.getInstance(appContext).contains(r.getOwner(), r.getCataid(), r.getKey())) {
                                    ResourceDao.getInstance(appContext).insert(r);
                                }

                                r.setCfid(_cfid);
                                r.setOwner(_owner);
                                r.setUnitId(_unitId);
                                r.setOrder(_order);
                            }
                            // Cache, notifier and fragment refreshes run on the handler's thread
                            // and only after the local writes succeed.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResourceCacheManager.getInstance(appContext).refresh(appContext);
                                    ResourceNotifier.getInstance().notifyChanged(1);
                                    MyAndFriendsSubDataFragment.refreshData(appContext);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Errors while building the request are only printed; onResult is still
                        // posted below.
                        e.printStackTrace();
                    }
                }
                // This post runs after every attempt, success or not, and is skipped if the
                // original context is finishing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextUtils.isFinishing(context)) {
                            if (callback != null) {
                                callback.onResult(result.getStatus(), result.getStatus() == 1 ? successMsg : "收藏失败");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks for confirmation, then deletes or unfavorites the resource; guests are sent to login
     * with no callback.
     */
    public void removeResource(final Context context,
                               final Resource resource, final CollectCallback callback) {
        if (AccountManager.get().isGuestAccount()) {
            AccountManager.get().requestLogin();
            return;
        }
        final boolean isDelete;
        // A resource with this cataid whose content holds the user's own puid is deleted outright;
        // any other resource is only removed from favorites.
        if (StringUtils.isEqual(resource.getCataid(), "100000001")
                && StringUtils.isEqual(ResourceUtils.parsePuid(resource.getContent()), 
                        AccountManager.get().getAccount().getPuid())) {
            isDelete = true;
        } else {
            isDelete = false;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);

        // The dialog text differs so the user knows whether the resource itself or only the
        // favorite will go.
        if (isDelete) {
            confirmDialog.setMessage(context.getString(
                    R.string.something_xuexitong_isdeleteclloction, "(>_<)"));
        } else {
            confirmDialog.setMessage(context.getString(
                    R.string.something_xuexitong_isremoveclloction, "(>_<)"));
        }
        confirmDialog.setNegativeButton(
                context.getString(R.string.something_xuexitong_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        confirmDialog.setPositiveButton(
                context.getString(R.string.something_xuexitong_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the request starts; cancelling only
                        // dismisses it and sends nothing.
                        dialog.dismiss();
                        deleteResourceRemote(context, resource, isDelete, callback);
                    }
                });
        confirmDialog.show();
    }

    private void deleteResourceRemote(final Context context, final Resource resource, 
                                      final boolean isDelete, final CollectCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Result result = new Result();
        if (callback != null) callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delete URL needs only key and cataid, while the remove URL also carries the
                // user's uid.
                String url = isDelete
                        ? ApiUrls.getDeleteResourceUrl(resource.getKey(), resource.getCataid())
                        : ApiUrls.getRemoveCollectUrl(AccountManager.get().getAccount()
                                .getUid(), resource.getKey(), resource.getCataid());
                try {
                    String rawData = HttpUtils.get(url);
                    result.setRawData(rawData);
                    // Only the status is parsed; the reply body carries nothing else that is used.
                    DataParser.parseResultStatus(appContext, result);
                    if (result.getStatus() == 1) {
                        // The local row is removed only after the server reports status 1, so a
                        // failed request leaves local state unchanged.
                        ResourceDao.getInstance(appContext).delete(AccountManager.get()
                                .getAccount().getUid(), resource.getCataid(), resource.getKey());
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ResourceNotifier.getInstance().notifyChanged(1);
                                MyAndFriendsSubDataFragment.refreshData(appContext);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onResult always follows, with an empty message; callers judge the outcome from
                // the status.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextUtils.isFinishing(context)) {
                            if (callback != null) {
                                callback.onResult(result.getStatus(), "");
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * new Handler() binds to the looper of the thread that constructs this collector, so every
     * posted refresh and callback runs there.
     */
    private Handler mHandler = new Handler();
}
