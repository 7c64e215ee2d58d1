/*
 * Downloads an audio file to a local path for a bound client. The client binds, takes the service
 * from CacheBinder.getService, then calls cacheAudio. The xUtils HTTP GET writes the response to
 * the given path. Success calls onCached, while an error or a cancellation both call onCacheFailed
 * with the cause.
 */
package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;

import java.io.File;

/** Downloads a note's audio to its cache path for the bound screen (cacheAudio), reporting on the main thread. */
public class CacheAudioService extends Service {
    public interface CacheCallback {
        void onCached();

        void onCacheFailed(Throwable throwable);
    }

    public class CacheBinder extends Binder {
        public CacheAudioService getService() {
            return CacheAudioService.this;
        }
    }

    private final CacheBinder binder = new CacheBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * callback must not be null, because every outcome calls it without a check.
     */
    public void cacheAudio(String url, String path, final CacheCallback callback) {
        RequestParams request = new RequestParams(url);
        // With a save path set, the GET streams the body into this file and hands back the File,
        // which onSuccess ignores.
        request.setSaveFilePath(path);
        x.http().get(request, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                callback.onCached();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onCacheFailed(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onCacheFailed(cex);
            }

            // Nothing to do here, since each outcome was already reported by onSuccess, onError or
            // onCancelled.
            @Override
            public void onFinished() {
            }
        });
    }
}
