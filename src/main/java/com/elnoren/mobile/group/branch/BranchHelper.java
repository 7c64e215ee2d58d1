package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.HomeGroupContainerActivity;

public final class BranchHelper {
    private BranchHelper() {
    }

    /** Opens the groups screen on one branch (id and name), with any further arguments. */
    public static void openBranch(Activity activity, String branchId, String branchName, Bundle args) {
        Intent intent = new Intent(activity, HomeGroupContainerActivity.class)
                .putExtra("branchId", branchId).putExtra("branchName", branchName);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivity(intent);
    }
}
