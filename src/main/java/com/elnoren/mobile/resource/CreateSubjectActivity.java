package com.elnoren.mobile.resource;

import com.elnoren.mobile.app.PlainScreenActivity;

/** Creating a subject (toolBar 1: from the tool bar). */
public class CreateSubjectActivity extends PlainScreenActivity {
}
