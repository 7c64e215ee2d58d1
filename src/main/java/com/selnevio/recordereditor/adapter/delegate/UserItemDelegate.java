/*
 * Shares voice_item_row with the phrase row and overrides nothing, so unlike the time mark it
 * keeps ItemDelegate's default label rather than a start time.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/** The row of the note's author. */
public class UserItemDelegate extends ItemDelegate {
    public UserItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener, R.layout.voice_item_row);
    }
}
