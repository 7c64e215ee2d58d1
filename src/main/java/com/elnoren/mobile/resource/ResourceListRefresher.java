package com.elnoren.mobile.resource;

import android.arch.lifecycle.LiveData;

/** The resource lists observe it and reload on each {@link #refresh()} (main thread). */
public class ResourceListRefresher extends LiveData<Integer> {
    private static final ResourceListRefresher INSTANCE = new ResourceListRefresher();

    public static ResourceListRefresher getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Integer count = getValue();
        setValue(count == null ? 1 : count + 1);
    }
}
