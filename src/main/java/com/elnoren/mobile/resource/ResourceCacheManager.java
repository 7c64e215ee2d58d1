package com.elnoren.mobile.resource;

import android.content.Context;

/** The resource lists shown from the local store: a refresh has them reload it (main thread). */
public class ResourceCacheManager {
    private static final ResourceCacheManager INSTANCE = new ResourceCacheManager();

    public static ResourceCacheManager getInstance(Context context) {
        return INSTANCE;
    }

    public void refresh(Context context) {
        ResourceListRefresher.getInstance().refresh();
    }
}
