package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.branch.PersonCenterFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * The app shell with its tabs; pages hosted here are not finished by their handlers. The "me" tab (index 2) is
 * the one whose page this app holds; tapping it while shown takes its page back to the top.
 */
public class MainTabActivity extends FragmentActivity implements View.OnClickListener {
    public static final int TAB_ME = 2;
    private static final int REQUEST_INSTITUTION_LOGIN = 0xff04;
    public static final int REQUEST_BORROWING = 500;

    private PersonCenterFragment personCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        personCenter = (PersonCenterFragment) getSupportFragmentManager().findFragmentById(R.id.tabContent);
        if (personCenter == null) {
            personCenter = PersonCenterFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.tabContent, personCenter).commit();
        }
        findViewById(R.id.tabMe).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new BackTopEvent(TAB_ME));
    }

    /** The "me" page started the institution's login and the borrowing screen from here: its login state may have changed. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INSTITUTION_LOGIN || requestCode == REQUEST_BORROWING) {
            personCenter.onLoginStateChanged(resultCode == RESULT_OK);
        }
    }
}
