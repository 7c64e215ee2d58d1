package com.elnoren.mobile.app;

/** The fragment container ("fragment" + its arguments) for the screens the tabs open. */
public class SwipeBackFragmentContainerActivity extends FragmentContainerActivity {
}
