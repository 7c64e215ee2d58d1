/*
 * Base of the row delegates. isForViewType picks a delegate's items by file type, and getViewType
 * turns that type into a view-type number. createViewHolder and bindViewHolder build and fill the
 * rows. Subclasses fix the layout and may override label or binding; context, type and listener
 * are shared with them through protected fields.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

/**
 * One row type of VoiceNoteItemAdapter: the items of this delegate's type, shown with one layout. A plain row shows
 * the item's text, else its file name, else the label of its type. The row of the playing item is activated, which
 * its background colours.
 */
public class ItemDelegate {
    protected final Context context;
    protected final VoiceNoteItem.Type type;
    protected final ItemEditListener listener;
    private final int layout;

    protected ItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener, int layout) {
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.layout = layout;
    }

    /**
     * Taken from the type's value, not its ordinal; label() indexes by the ordinal instead.
     */
    public int getViewType() {
        return type.getValue();
    }

    /**
     * An item whose file type is null matches no delegate with a non-null type.
     */
    public boolean isForViewType(List list, int position) {
        return ((VoiceNoteItem) list.get(position)).getFileType() == type;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    public void bindViewHolder(List list, int position, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status status) {
        ((Holder) holder).text.setText(label((VoiceNoteItem) list.get(position)));
        // Set on every bind so that a reused holder drops the previous item's activated state.
        holder.itemView.setActivated(((VoiceNoteItem) list.get(position)).isPlaying());
    }

    protected CharSequence label(VoiceNoteItem item) {
        if (!TextUtils.isEmpty(item.getFileContent())) {
            return item.getFileContent();
        }
        if (!TextUtils.isEmpty(item.getFileName())) {
            return item.getFileName();
        }
        // This is the last fallback: the type's ordinal indexes voice_item_types, so ordinal 3
        // gives the fourth entry. A null type gives an empty label.
        return item.getFileType() == null ? ""
                : context.getResources().getStringArray(R.array.voice_item_types)[item.getFileType().ordinal()];
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final ImageView image;

        /**
         * Both views are looked up once per holder; findViewById gives null for an id that the
         * inflated layout lacks.
         */
        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.voice_item_text);
            image = (ImageView) itemView.findViewById(R.id.voice_item_image);
        }
    }
}
