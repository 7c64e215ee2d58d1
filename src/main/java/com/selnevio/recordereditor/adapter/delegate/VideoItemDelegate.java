package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;

import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

/** An attached video: shown like a picture (in media mode a frame of it). */
public class VideoItemDelegate extends ImageItemDelegate {
    public VideoItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener);
    }
}
