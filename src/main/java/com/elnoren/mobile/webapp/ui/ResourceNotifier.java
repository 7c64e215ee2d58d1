package com.elnoren.mobile.webapp.ui;

import android.arch.lifecycle.LiveData;

/** Tells its observers that the user's resources changed, with the kind of change (main thread). */
public class ResourceNotifier extends LiveData<Integer> {
    private static final ResourceNotifier INSTANCE = new ResourceNotifier();

    public static ResourceNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyChanged(int type) {
        setValue(type);
    }
}
