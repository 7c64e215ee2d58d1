/*
 * Shows a single line naming the user from the "userInfo" Account and the "addedGroupCount"
 * argument, and sets the host activity's title from "title". Arguments must be present and must
 * hold "userInfo", or creating the view fails. A missing count reads as 0.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

/** A user's groups: arguments userInfo (Account), addedGroupCount and the page's title. */
public class PersonalInfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Account user = getArguments().getParcelable("userInfo");
        getActivity().setTitle(getArguments().getString("title"));
        TextView text = new TextView(getActivity());
        text.setText(getString(R.string.personal_info_groups, user.getName(), getArguments().getInt("addedGroupCount")));
        return text;
    }
}
