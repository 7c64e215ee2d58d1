/*
 * Shows a list dialog of folders in the user's collection. Two parallel lists are built so that
 * the row at index i is labelled by names.get(i) and stands for folders.get(i). Row 0 is the top
 * level, held as null. The other rows are each of the current user's stored resources whose cataid
 * equals FolderInfo.CATAID, in the order the DAO lists them. A tap reports a folder id and
 * resource to the listener.
 */
package com.elnoren.mobile.resource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.ui.FolderPicker;
import com.elnoren.mobile.resource.ui.ResourceUtils;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/** Picks a folder of the user's collection: the top one (id 0) or a stored folder. */
public class FolderSelectDialog {
    private final Context context;
    /**
     * The listener is read when a row is tapped, so it may be set or changed after show().
     */
    private FolderPicker.OnFolderSelectedListener listener;

    public FolderSelectDialog(Context context) {
        this.context = context;
    }

    public void setOnFolderSelectedListener(FolderPicker.OnFolderSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        final List<Resource> folders = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // null at index 0 marks the top row, which the click handler turns into id 0.
        folders.add(null);
        names.add(context.getString(R.string.collect_folder_top));
        // The folders are read again on each show(), and a signed-in account is required for its
        // uid.
        for (Resource resource : ResourceDao.getInstance(context).list(AccountManager.get().getAccount().getUid())) {
            if (FolderInfo.CATAID.equals(resource.getCataid())) {
                folders.add(resource);
                names.add(ResourceUtils.toFolderInfo(resource).getName());
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.collect_folder_title)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Resource folder = folders.get(which);
                        if (listener != null) {
                            // The top row gives (0, null), and a stored folder gives the cfid from
                            // toFolderInfo together with the resource itself. With no listener the
                            // tap does nothing beyond the dialog closing.
                            listener.onFolderSelected(folder == null ? 0 : ResourceUtils.toFolderInfo(folder).getCfid(), folder);
                        }
                    }
                })
                .show();
    }
}
