package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The files of a cloud-disk folder ("folderId"; -1 is the root). */
public class CloudFileListActivity extends PlainScreenActivity {
    public static void start(Activity activity, int folderId) {
        activity.startActivity(new Intent(activity, CloudFileListActivity.class).putExtra("folderId", folderId));
    }
}
