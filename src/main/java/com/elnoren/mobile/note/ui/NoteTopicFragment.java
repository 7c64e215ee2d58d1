package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A user's shared notes: arguments puid, gender, aboutUserName (the name shown), tag and the page's title. */
public class NoteTopicFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getArguments().getString("title"));
        TextView text = new TextView(getActivity());
        text.setText(getArguments().getString("aboutUserName") + " (" + getArguments().getString("puid") + ")");
        return text;
    }
}
