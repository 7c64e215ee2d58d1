/*
 * Loads the signed-in user's profile through the given LoaderManager with a fixed loader id. Each
 * call restarts that loader, which drops any earlier run's callbacks. The loader reads the
 * account's stored JSON when it starts, parses it with the shared Gson into a UserProfile and
 * delivers it at once. onLoadFinished then sends a profile to onProfileLoaded, and a null result
 * to onProfileError with the profile_load_error string.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.GsonProvider;

/** Loads the signed-in user's profile (from the stored account) through the page's LoaderManager. */
public class ProfileLoader {
    /**
     * One id for every call, so restartLoader replaces the previous profile load and does not run
     * a second one beside it.
     */
    private static final int LOADER_PROFILE = 0x7701;

    public interface Callback {
        void onProfileLoaded(UserProfile profile);

        void onProfileError(String error);
    }

    public void loadProfile(final Activity activity, LoaderManager loaderManager, final Callback callback) {
        loaderManager.restartLoader(LOADER_PROFILE, null, new LoaderManager.LoaderCallbacks<UserProfile>() {
            @Override
            public Loader<UserProfile> onCreateLoader(int id, Bundle args) {
                return new Loader<UserProfile>(activity) {
                    @Override
                    protected void onStartLoading() {
                        // The read is done synchronously in onStartLoading, on the thread that
                        // starts the loader, and repeats each time the loader is started again.
                        String json = AccountManager.get().getAccountInfoByKey("").getJsonString();
                        // With no JSON, null is delivered and becomes an error. Malformed JSON
                        // makes Gson throw here rather than deliver.
                        deliverResult(json == null ? null : GsonProvider.getGson().fromJson(json, UserProfile.class));
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<UserProfile> loader, UserProfile profile) {
                if (profile == null) {
                    callback.onProfileError(activity.getString(R.string.profile_load_error));
                } else {
                    callback.onProfileLoaded(profile);
                }
            }

            @Override
            public void onLoaderReset(Loader<UserProfile> loader) {
            }
        });
    }
}
