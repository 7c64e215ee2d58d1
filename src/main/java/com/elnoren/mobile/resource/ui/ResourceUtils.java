package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.fanzhou.util.StringUtils;

/** Helpers of the user's resources. */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * Opens a user's subscriptions, titled by the given title, else by the pronoun (empty: the current user's);
     * flags are added to the Intent.
     */
    public static void openSubscription(Activity activity, String title, String puid, String pronoun, int flags) {
        Bundle args = new Bundle();
        args.putString("puid", puid);
        args.putString("title", title != null ? title : activity.getString(R.string.subscription_title,
                StringUtils.isEmpty(pronoun) ? activity.getString(R.string.userpages_me) : pronoun));
        Intent intent = new Intent(activity, FragmentContainerActivity.class).putExtras(args)
                .putExtra("fragment", MyAndFriendsSubDataFragment.class.getName());
        activity.startActivity(intent.addFlags(flags));
    }
}
