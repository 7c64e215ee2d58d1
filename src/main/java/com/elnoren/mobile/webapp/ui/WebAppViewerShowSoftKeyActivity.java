package com.elnoren.mobile.webapp.ui;

/** The web viewer for pages with text input: the manifest shows the soft keyboard with it. */
public class WebAppViewerShowSoftKeyActivity extends WebAppViewerActivity {
}
