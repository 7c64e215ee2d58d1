/*
 * Binds its rows entirely through ItemDelegate: the plain voice_item_row layout, the label chain
 * of text, then file name, then type label, and the activated state of a playing item.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/** The rows of items of no other delegate's type. */
public class DefaultItemDelegate extends ItemDelegate {
    public DefaultItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener, R.layout.voice_item_row);
    }
}
