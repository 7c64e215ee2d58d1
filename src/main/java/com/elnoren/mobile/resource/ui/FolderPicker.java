package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

/** Picking a folder of the user's collection. */
public final class FolderPicker {
    private FolderPicker() {
    }

    public interface OnFolderSelectedListener {
        /** The picked folder's id and its resource (null for the top folder). */
        void onFolderSelected(long newCatalogid, Resource data);
    }
}
