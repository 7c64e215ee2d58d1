/*
 * Shows a liked comment in voice_item_row; ItemDelegate supplies the label, falling back to the
 * type's entry in voice_item_types when text and name are empty.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/** A liked comment. */
public class FavourItemDelegate extends ItemDelegate {
    public FavourItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener, R.layout.voice_item_row);
    }
}
