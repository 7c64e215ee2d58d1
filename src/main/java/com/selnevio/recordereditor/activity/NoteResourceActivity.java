/*
 * Shows a fixed resource page: a title and a back label from string resources, with the right
 * header slot hidden. The back label and the list body each get their own click listener class,
 * built with this activity. Nothing is loaded or passed in through the intent.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnevio.recordereditor.R;

/** The note resources page: its title and back ($1); taps on its body do nothing ($2). */
public class NoteResourceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_page);
        ((TextView) findViewById(R.id.resource_page_title)).setText(R.string.pick_note_title);
        TextView back = findViewById(R.id.resource_page_left);
        back.setText(R.string.pick_back);
        back.setOnClickListener(new NoteResourceActivity$1(this));
        // The shared header layout has a right slot that this page does not use.
        findViewById(R.id.resource_page_right).setVisibility(View.GONE);
        findViewById(R.id.resource_page_list).setOnClickListener(new NoteResourceActivity$2(this));
    }
}
