/*
 * Hosts the current user's resource list. onCreate inflates the layout and shows or hides the back
 * button from the "args" bundle extra. On a first creation it puts a MyAndFriendsSubDataFragment
 * into resourceList with the account's puid, which makes that fragment list the resources stored
 * for this account.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.study.account.AccountManager;

/** The current user's resources; the Bundle "args" shows a back button with isShowBackBtn. */
public class ResourceActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        Bundle args = getIntent().getBundleExtra("args");
        View back = findViewById(R.id.btnBack);
        // The button shows only when the bundle exists and holds isShowBackBtn true; a missing
        // bundle or key leaves it GONE, since getBoolean defaults to false.
        back.setVisibility(args != null && args.getBoolean("isShowBackBtn") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a recreation the fragment manager restores the fragment already there with its
        // state, and replacing it would discard that state; commitNow attaches it before onCreate
        // returns.
        if (savedInstanceState == null) {
            Bundle list = new Bundle();
            list.putString("puid", AccountManager.get().getAccount().getPuid());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.resourceList, Fragment.instantiate(this, MyAndFriendsSubDataFragment.class.getName(), list))
                    .commitNow();
        }
    }
}
