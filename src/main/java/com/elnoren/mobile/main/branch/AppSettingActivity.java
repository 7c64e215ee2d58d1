package com.elnoren.mobile.main.branch;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The settings ("args": myInviteCode). */
public class AppSettingActivity extends PlainScreenActivity {
}
