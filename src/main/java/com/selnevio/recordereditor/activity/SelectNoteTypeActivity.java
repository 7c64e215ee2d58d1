package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnevio.recordereditor.R;

/**
 * Chooses the type of a new note and opens its editor; closing hands the last editor's result on (RESULT_OK with
 * its data) if one came back.
 */
public class SelectNoteTypeActivity extends Activity {
    boolean hasResult;
    Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_note_type);
        findViewById(R.id.type_voice_note).setOnClickListener(new SelectNoteTypeActivity$1(this));
        findViewById(R.id.type_draw_note).setOnClickListener(new SelectNoteTypeActivity$2(this));
        findViewById(R.id.type_text_note).setOnClickListener(new SelectNoteTypeActivity$3(this));
        findViewById(R.id.select_type_close).setOnClickListener(new SelectNoteTypeActivity$4(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            hasResult = true;
            resultIntent = data;
        }
    }
}
