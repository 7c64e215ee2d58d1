/*
 * Lists a user's subscriptions, reloading on three triggers: view creation, a local broadcast sent
 * by refreshData, and each ResourceListRefresher change. load shows the content of each stored
 * resource only when the argument puid is the current account's; for any other puid the list is
 * empty. The receiver is registered and unregistered with the view.
 */
package com.elnoren.mobile.resource.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceListRefresher;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's subscriptions (arguments puid and, when the page has one, title): the current user's are the
 * resources stored for the account; another user's are not kept on this device.
 */
public class MyAndFriendsSubDataFragment extends ListFragment {
    private static final String ACTION_REFRESH = "com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment.REFRESH";
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    /** The pages showing reload their resources. */
    public static void refreshData(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only when one was passed; otherwise the activity keeps its own title.
        if (getArguments().getString("title") != null) {
            getActivity().setTitle(getArguments().getString("title"));
        }
        load();
        // onDestroyView unregisters this receiver, so a recreated view holds a single registration
        // rather than loading once per stale one.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
        // The observer is tied to the view lifecycle and removed with it. Once refresh has ever
        // set a value, LiveData delivers that value when the view starts, so load runs a second
        // time.
        ResourceListRefresher.getInstance().observe(getViewLifecycleOwner(), count -> load());
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    void load() {
        List<String> items = new ArrayList<>();
        Account account = AccountManager.get().getAccount();
        // The stored resources belong to the signed-in account, so they are shown only when its
        // puid matches; they are looked up by the account's uid, the owner column.
        if (StringUtils.isEqual(account.getPuid(), getArguments().getString("puid"))) {
            for (Resource resource : ResourceDao.getInstance(getActivity()).list(account.getUid())) {
                items.add(resource.getContent());
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
    }
}
