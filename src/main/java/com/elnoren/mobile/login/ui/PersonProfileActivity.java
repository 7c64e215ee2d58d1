package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The user's profile ("qrcodeinfo": the UserProfile). */
public class PersonProfileActivity extends PlainScreenActivity {
}
