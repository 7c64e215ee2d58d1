/*
 * Shows a folder in the plain voice_item_row layout; ItemDelegate's label is the item's text if
 * any, else its name, else its type's label.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/** An attached folder: its name. */
public class FolderItemDelegate extends ItemDelegate {
    public FolderItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener, R.layout.voice_item_row);
    }
}
