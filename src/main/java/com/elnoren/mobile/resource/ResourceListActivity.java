package com.elnoren.mobile.resource;

import com.elnoren.mobile.app.PlainScreenActivity;

/** The resources of the user's unit. */
public class ResourceListActivity extends PlainScreenActivity {
}
