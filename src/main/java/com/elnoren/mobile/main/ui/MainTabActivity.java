package com.elnoren.mobile.main.ui;

import android.support.v4.app.FragmentActivity;

/** The app shell with its tabs; pages hosted here are not finished by their handlers. */
public class MainTabActivity extends FragmentActivity {
}
