package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** The folder a folder resource stands for: its key is the folder's id, its content names it. */
    public static FolderInfo toFolderInfo(Resource resource) {
        return new FolderInfo(Long.parseLong(resource.getKey()), parse(resource.getContent()).optString("name"));
    }

    /** The puid of the user a resource's content (JSON) names, e.g. its uploader; "" when none. */
    public static String parsePuid(String content) {
        return parse(content).optString("puid");
    }

    private static JSONObject parse(String content) {
        try {
            return new JSONObject(content);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
