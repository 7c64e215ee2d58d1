package com.elnoren.mobile;

import android.app.Application;

/** The app's start-up: each part that must exist before the first screen is set up here. */
public class MobileApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
