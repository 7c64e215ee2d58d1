package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/** A user's info: the puid and uid it is opened with; showUnit 1 when the user's unit is to be shown too. */
public class LoginInfoActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.login_info_text, getIntent().getStringExtra("puid"), getIntent().getStringExtra("uid"),
                getString(getIntent().getIntExtra("showUnit", 0) == 1 ? R.string.login_info_yes : R.string.login_info_no)));
        setContentView(text);
    }
}
