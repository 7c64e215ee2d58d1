/*
 * Extends the plain row with a picture. ItemDelegate first sets the label and activated state,
 * then bindViewHolder picks a source and either loads it with Glide or hides the image view. Media
 * mode is a flag on this delegate, so one switch affects every row it binds.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

/** An attached picture: its name, and in media mode the picture itself (the local file, else the url). */
public class ImageItemDelegate extends ItemDelegate {
    /**
     * False until setMediaMode(true) is called, so pictures stay hidden by default.
     */
    private boolean mediaMode;

    public ImageItemDelegate(Context context, VoiceNoteItem.Type type, ItemEditListener listener) {
        super(context, type, listener, R.layout.voice_item_media);
    }

    /**
     * Only stored here; rows already on screen change at their next bind.
     */
    public void setMediaMode(boolean mediaMode) {
        this.mediaMode = mediaMode;
    }

    @Override
    public void bindViewHolder(List list, int position, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status status) {
        super.bindViewHolder(list, position, holder, status);
        VoiceNoteItem item = (VoiceNoteItem) list.get(position);
        // Source order is local file, then fileUrl, then preview; for example, an empty local path
        // and a set fileUrl load the fileUrl.
        String path = !TextUtils.isEmpty(item.getLocalFileUrl()) ? item.getLocalFileUrl()
                : !TextUtils.isEmpty(item.getFileUrl()) ? item.getFileUrl() : item.getPreview();
        Holder row = (Holder) holder;
        if (mediaMode && !TextUtils.isEmpty(path)) {
            row.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(path).into(row.image);
        } else {
            row.image.setVisibility(View.GONE);
        }
    }
}
