/*
 * Shows another user's collection as one TextView. It titles the activity from commonTitle and
 * prints name and puid; for name "x" and puid "7" the text reads "x (7)".
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Another user's collection: arguments name, puid and the page's title (commonTitle). */
public class CollectionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getArguments().getString("commonTitle"));
        TextView text = new TextView(getActivity());
        text.setText(getArguments().getString("name") + " (" + getArguments().getString("puid") + ")");
        return text;
    }
}
