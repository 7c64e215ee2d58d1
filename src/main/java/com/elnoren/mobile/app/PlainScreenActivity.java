package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/** The plainest screen: its title (the manifest's label) and the data it is handed (each extra). */
public class PlainScreenActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
