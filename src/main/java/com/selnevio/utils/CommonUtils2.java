/*
 * Tells whether the device's active network connection is Wi-Fi, using ConnectivityManager.
 */
package com.selnevio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils2 {

    /** True when the active network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager or no active network (offline) gives false, and so do mobile data and
        // every other network type.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
