package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/** The note's title, the first row: edited like a text. */
public class TitleItemDelegate extends TextItemDelegate {
    public TitleItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener);
    }
}
