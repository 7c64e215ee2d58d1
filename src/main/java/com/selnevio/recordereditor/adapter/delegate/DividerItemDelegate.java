package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/** A time mark: the record time at which the rows below it were added. */
public class DividerItemDelegate extends ItemDelegate {
    public DividerItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener, R.layout.voice_item_divider);
    }

    @Override
    protected CharSequence label(VoiceNoteItem item) {
        return item.getStartTime();
    }
}
