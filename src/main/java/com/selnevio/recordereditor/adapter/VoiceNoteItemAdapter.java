/*
 * Shows a voice note's items in one RecyclerView by handing each row to a per-type delegate:
 * divider, text, image, user, title, favour, phrase, document, video and folder. Any other row
 * goes to a default delegate. getItemViewType asks the delegates in a fixed order whether they
 * handle a position and uses the first match's view type. onCreateViewHolder and onBindViewHolder
 * route by that type in the same order. Every bind passes the current Status, so delegates can
 * draw for editing, dragging, viewing or choosing. When the status is DRAGING_EDITING, the adapter
 * also takes reorder callbacks and swaps items in the shared list.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnevio.recordereditor.adapter.delegate.DefaultItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.DividerItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.DocumentItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.FavourItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.FolderItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.ImageItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.PhraseItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.TextItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.TitleItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.UserItemDelegate;
import com.selnevio.recordereditor.adapter.delegate.VideoItemDelegate;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.callback.ItemMoveListener;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.Collections;
import java.util.List;

/**
 * Acts as the ItemMoveListener, so drag callbacks reorder the list directly.
 */
public class VoiceNoteItemAdapter extends RecyclerView.Adapter implements ItemMoveListener {
    private DividerItemDelegate dividerDelegate;
    private TextItemDelegate textDelegate;
    private DefaultItemDelegate defaultDelegate;
    private ImageItemDelegate imageDelegate;
    private UserItemDelegate userDelegate;
    private TitleItemDelegate titleDelegate;
    private FavourItemDelegate favourDelegate;
    private PhraseItemDelegate phraseDelegate;
    private DocumentItemDelegate documentDelegate;
    private VideoItemDelegate videoDelegate;
    private FolderItemDelegate folderDelegate;
    /**
     * Given to every delegate except user and title, which get null and so have no edit callbacks.
     */
    private ItemEditListener itemEditListener;

    private Context context = null;
    /**
     * Raw List shared with the caller and with each delegate's isForViewType and bindViewHolder;
     * onItemMove swaps its entries in place.
     */
    private List noteList = null;
    /**
     * Replaced by the constructor's argument; change it later through setStatus.
     */
    private Status status = Status.EDITING;

    public VoiceNoteItemAdapter(Context context, List noteList, Status status,
                                final ItemEditListener listener) {
        this.context = context;
        this.noteList = noteList;
        this.status = status;
        this.itemEditListener = listener;
        // Each delegate is built with its VoiceNoteItem.Type, which must yield a distinct view
        // type so routing is unambiguous.
        this.dividerDelegate = new DividerItemDelegate(context, VoiceNoteItem.Type.DIVIDER,
                this.itemEditListener);
        this.textDelegate = new TextItemDelegate(context, VoiceNoteItem.Type.TEXT, this.itemEditListener);
        this.defaultDelegate = new DefaultItemDelegate(context, VoiceNoteItem.Type.DEFAULT,
                this.itemEditListener);
        this.imageDelegate = new ImageItemDelegate(context, VoiceNoteItem.Type.IMAGE, this.itemEditListener);
        // User and title rows get no listener.
        this.userDelegate = new UserItemDelegate(context, VoiceNoteItem.Type.USER, null);
        this.titleDelegate = new TitleItemDelegate(context, VoiceNoteItem.Type.TITLE, null);
        this.favourDelegate = new FavourItemDelegate(context, VoiceNoteItem.Type.FAVOUR, this.itemEditListener);
        this.phraseDelegate = new PhraseItemDelegate(context, VoiceNoteItem.Type.PHRASE, this.itemEditListener);
        this.documentDelegate = new DocumentItemDelegate(context, VoiceNoteItem.Type.DOCUMENT, this.itemEditListener);
        this.videoDelegate = new VideoItemDelegate(context, VoiceNoteItem.Type.VIDEO, this.itemEditListener);
        this.folderDelegate = new FolderItemDelegate(context, VoiceNoteItem.Type.FOLDER, this.itemEditListener);
    }

    /**
     * Same setup as the other constructor, plus a media mode applied only to the image and video
     * delegates.
     */
    public VoiceNoteItemAdapter(Context context, List noteList, Status status,
                                boolean mediaMode,
                                final ItemEditListener listener) {
        this.context = context;
        this.noteList = noteList;
        this.status = status;
        this.itemEditListener = listener;
        this.dividerDelegate = new DividerItemDelegate(context, VoiceNoteItem.Type.DIVIDER,
                this.itemEditListener);
        this.textDelegate = new TextItemDelegate(context, VoiceNoteItem.Type.TEXT, this.itemEditListener);
        this.defaultDelegate = new DefaultItemDelegate(context, VoiceNoteItem.Type.DEFAULT,
                this.itemEditListener);
        this.imageDelegate = new ImageItemDelegate(context, VoiceNoteItem.Type.IMAGE, this.itemEditListener);
        this.userDelegate = new UserItemDelegate(context, VoiceNoteItem.Type.USER, null);
        this.titleDelegate = new TitleItemDelegate(context, VoiceNoteItem.Type.TITLE, null);
        this.favourDelegate = new FavourItemDelegate(context, VoiceNoteItem.Type.FAVOUR, this.itemEditListener);
        this.phraseDelegate = new PhraseItemDelegate(context, VoiceNoteItem.Type.PHRASE, this.itemEditListener);
        this.documentDelegate = new DocumentItemDelegate(context, VoiceNoteItem.Type.DOCUMENT, this.itemEditListener);
        this.videoDelegate = new VideoItemDelegate(context, VoiceNoteItem.Type.VIDEO, this.itemEditListener);
        this.folderDelegate = new FolderItemDelegate(context, VoiceNoteItem.Type.FOLDER, this.itemEditListener);
        // Applied after construction, so both delegates hold the mode before the first bind.
        this.imageDelegate.setMediaMode(mediaMode);
        this.videoDelegate.setMediaMode(mediaMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The order of checks must agree with getItemViewType; types matching no delegate fall
        // through to the default delegate.
        if (this.dividerDelegate.getViewType() == viewType) {
            viewHolder = this.dividerDelegate.createViewHolder(parent);
        } else if (this.textDelegate.getViewType() == viewType) {
            viewHolder = this.textDelegate.createViewHolder(parent);
        } else if (this.imageDelegate.getViewType() == viewType) {
            viewHolder = this.imageDelegate.createViewHolder(parent);
        } else if (this.userDelegate.getViewType() == viewType) {
            viewHolder = this.userDelegate.createViewHolder(parent);
        } else if (this.titleDelegate.getViewType() == viewType) {
            viewHolder = this.titleDelegate.createViewHolder(parent);
        } else if (this.favourDelegate.getViewType() == viewType) {
            viewHolder = this.favourDelegate.createViewHolder(parent);
        } else if (this.phraseDelegate.getViewType() == viewType) {
            viewHolder = this.phraseDelegate.createViewHolder(parent);
        } else if (this.documentDelegate.getViewType() == viewType) {
            viewHolder = this.documentDelegate.createViewHolder(parent);
        } else if (this.videoDelegate.getViewType() == viewType) {
            viewHolder = this.videoDelegate.createViewHolder(parent);
        } else if (this.folderDelegate.getViewType() == viewType) {
            viewHolder = this.folderDelegate.createViewHolder(parent);
        } else {
            viewHolder = this.defaultDelegate.createViewHolder(parent);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the holder, which keeps it consistent with the holder
        // onCreateViewHolder built.
        int type = holder.getItemViewType();
        if (this.dividerDelegate.getViewType() == type) {
            // The current status is passed on each bind, so a status change shows only after rows
            // rebind.
            this.dividerDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.textDelegate.getViewType() == type) {
            this.textDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.imageDelegate.getViewType() == type) {
            this.imageDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.userDelegate.getViewType() == type) {
            this.userDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.titleDelegate.getViewType() == type) {
            this.titleDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.favourDelegate.getViewType() == type) {
            this.favourDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.phraseDelegate.getViewType() == type) {
            this.phraseDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.documentDelegate.getViewType() == type) {
            this.documentDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.videoDelegate.getViewType() == type) {
            this.videoDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else if (this.folderDelegate.getViewType() == type) {
            this.folderDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        } else {
            this.defaultDelegate.bindViewHolder(this.noteList, position, holder, this.status);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // First match wins: if two delegates claimed the same item, the earlier one in this chain
        // would decide its row type.
        if (this.dividerDelegate.isForViewType(this.noteList, position)) {
            type = this.dividerDelegate.getViewType();
        } else if (this.textDelegate.isForViewType(this.noteList, position)) {
            type = this.textDelegate.getViewType();
        } else if (this.imageDelegate.isForViewType(this.noteList, position)) {
            type = this.imageDelegate.getViewType();
        } else if (this.userDelegate.isForViewType(this.noteList, position)) {
            type = this.userDelegate.getViewType();
        } else if (this.titleDelegate.isForViewType(this.noteList, position)) {
            type = this.titleDelegate.getViewType();
        } else if (this.favourDelegate.isForViewType(this.noteList, position)) {
            type = this.favourDelegate.getViewType();
        } else if (this.phraseDelegate.isForViewType(this.noteList, position)) {
            type = this.phraseDelegate.getViewType();
        } else if (this.documentDelegate.isForViewType(this.noteList, position)) {
            type = this.documentDelegate.getViewType();
        } else if (this.videoDelegate.isForViewType(this.noteList, position)) {
            type = this.videoDelegate.getViewType();
        } else if (this.folderDelegate.isForViewType(this.noteList, position)) {
            type = this.folderDelegate.getViewType();
        } else {
            // The default delegate is not asked; every unmatched item gets the DEFAULT value,
            // which onCreateViewHolder and onBindViewHolder send to the default delegate.
            type = VoiceNoteItem.Type.DEFAULT.getValue();
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Rows map one to one to list entries, with no header or footer offset.
        return this.noteList.size();
    }

    /**
     * Nothing is redrawn here; the caller must notify the adapter so rows rebind with the new
     * status.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }


    /**
     * Swipe dismissal is accepted but changes nothing, so no row can be removed by swiping.
     */
    @Override
    public void onItemDismiss(int itemPosition) {
    }

    /**
     * Reordering happens only in DRAGING_EDITING. A move onto position 0 is refused; the title row
     * there cannot be dragged away (ItemDragCallback gives it no drag flags).
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges only the two entries and needs a list that supports set.
        // Moving 2 to 1 in [title, a, b] gives [title, b, a], while a move to 0 leaves the list
        // unchanged.
        if (this.status == Status.DRAGING_EDITING && toPosition != 0) {
            Collections.swap(this.noteList, fromPosition, toPosition);
            // Animates the swap without rebinding the whole list.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * The mode passed to every delegate on bind; only DRAGING_EDITING allows reordering.
     */
    public static enum Status {
        EDITING,
        DRAGING_EDITING,
        VIEW,
        CHOOSE;
    }
}
