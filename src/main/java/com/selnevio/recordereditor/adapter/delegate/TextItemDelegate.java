/*
 * Turns the row into an editor. Each holder gets one TextWatcher when it is created. Each bind
 * then points that watcher at the current item through the text view's tag, so typing writes the
 * fileContent of whichever item the reused holder shows.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

/** A typed text: editable while the list is EDITING, what is typed goes into the item. */
public class TextItemDelegate extends ItemDelegate {
    public TextItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener, R.layout.voice_item_edit);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final Holder holder = (Holder) super.createViewHolder(parent);
        // Added once per holder, not per bind, so a reused holder never stacks watchers.
        holder.text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tag is the bound item; it is cleared while binding.
                VoiceNoteItem item = (VoiceNoteItem) holder.text.getTag();
                if (item != null) {
                    item.setFileContent(s.toString());
                }
            }
        });
        return holder;
    }

    @Override
    public void bindViewHolder(List list, int position, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status status) {
        VoiceNoteItem item = (VoiceNoteItem) list.get(position);
        Holder row = (Holder) holder;
        // Cleared before setText because setText fires afterTextChanged, which with the old tag
        // would copy this item's text into the previous item.
        row.text.setTag(null);
        row.text.setText(item.getFileContent());
        // The TITLE type gets the title hint; every other type gets the text hint.
        row.text.setHint(type == VoiceNoteItem.Type.TITLE ? R.string.voice_title_hint : R.string.voice_text_hint);
        // Typing is possible only in EDITING; in any other status the field is disabled.
        row.text.setEnabled(status == VoiceNoteItemAdapter.Status.EDITING);
        row.text.setTag(item);
        row.itemView.setActivated(item.isPlaying());
    }
}
