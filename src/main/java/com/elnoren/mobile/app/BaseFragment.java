package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;

/** The app's pages: told when the login state changes, and whether they are going away. */
public class BaseFragment extends Fragment {
    /** The user logged in (or failed to) somewhere the page cannot see, e.g. an institution's login page. */
    public void onLoginStateChanged(boolean success) {
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }
}
