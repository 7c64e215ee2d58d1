package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

/**
 * A cloud folder opened from a note (OpenFileHandler): extra "item", the folder as a VoiceNoteItem (resId,
 * fileName). For now it opens under the folder's name; browsing the folder comes with the resource pickers
 * ([PICK]), which depend on the editor that names this screen.
 */
public class FolderDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(((VoiceNoteItem) getIntent().getSerializableExtra("item")).getFileName());
    }
}
