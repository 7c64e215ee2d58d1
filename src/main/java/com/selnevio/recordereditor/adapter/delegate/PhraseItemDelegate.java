/*
 * Lays out a row of the given type with voice_item_row, the layout the author row also uses; it
 * overrides nothing, so its label and other behaviour are ItemDelegate's.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/** A quick phrase. */
public class PhraseItemDelegate extends ItemDelegate {
    public PhraseItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener, R.layout.voice_item_row);
    }
}
