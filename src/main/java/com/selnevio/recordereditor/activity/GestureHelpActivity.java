package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selnevio.recordereditor.R;

/** The drawing board's gesture help: a static page with a close button. */
public class GestureHelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_help);
        findViewById(R.id.gesture_help_close).setOnClickListener(new GestureHelpCloseClickListener(this));
    }
}
